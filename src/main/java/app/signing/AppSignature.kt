/*
 * Builds a fingerprint of the app's own signing certificates by asking the package manager for its
 * signatures and hashing each one separately.
 */
package app.signing

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignature {

    // Base64 SHA-1 of each signing certificate, joined with ':'
    @JvmStatic
    fun getSignatureSha1(ctx: Context): String {
        return try {
            val info: PackageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            val sb = StringBuilder()
            val sha1: MessageDigest = MessageDigest.getInstance("SHA1")
            for (signature in info.signatures) {
                // digest() resets the digest after each call, so every certificate is hashed on
                // its own rather than cumulatively with the previous ones.
                sha1.update(signature.toByteArray())
                val certHash: String = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP)
                sb.append(certHash).append(":")
            }
            // Drops the trailing separator; with no signatures the builder stays empty and is
            // returned as is.
            if (sb.isNotEmpty()) sb.setLength(sb.length - 1)
            sb.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
