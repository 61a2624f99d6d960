/*
 * Installs a package entry for the test app carrying two signatures, then checks that
 * getSignatureSha1 returns the Base64 SHA-1 of each certificate. The two values are joined by a
 * colon in signature order.
 */
package app.signing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AppSignatureTest {

    @Test
    fun joinsTheSha1OfEachCertificate() {
        val app = RuntimeEnvironment.getApplication()
        val first = byteArrayOf(1, 2, 3)
        val second = byteArrayOf(4, 5, 6, 7)
        val info = PackageInfo().apply {
            packageName = app.packageName
            signatures = arrayOf(Signature(first), Signature(second))
        }
        // From here on, Robolectric's package manager reports these two signatures for the app's
        // own package.
        shadowOf(app.packageManager).installPackage(info)

        // Computes the expected values independently: the SHA1 digest of the raw signature bytes,
        // Base64 encoded with NO_WRAP so there is no trailing newline.
        fun sha1(bytes: ByteArray) =
            Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(bytes), Base64.NO_WRAP)
        assertEquals("${sha1(first)}:${sha1(second)}", AppSignature.getSignatureSha1(app))
    }
}
