/*
 * Tests an RSA JWS verifier on compact tokens signed here with one 2048-bit key pair shared by all
 * tests. The token helper base64url-encodes a header naming the algorithm and a payload, signs
 * "header.payload" with the private key and appends the signature; the verify extension splits a
 * token at its last dot back into signing input and signature. The cases cover RS256 and PS256
 * success, a changed part, critical header parameters and an algorithm outside RSA.
 */
package jws

import encoding.Base64Url
import jose.JoseException
import jose.JwsAlgorithm
import jose.JwsHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PSSParameterSpec
import java.util.Base64

class RsaSignatureVerifierTest {

    /**
     * Compact JWS parts are URL-safe base64 with no padding, so this encoder matches what the
     * verifier decodes.
     */
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    // header.payload.signature, signed by the key's owner
    private fun token(alg: String, signer: Signature, payload: String = """{"sub":"ana"}"""): String {
        val signed = b64.encodeToString("""{"alg":"$alg"}""".toByteArray()) + "." + b64.encodeToString(payload.toByteArray())
        signer.initSign(keys.private)
        signer.update(signed.toByteArray())
        return signed + "." + b64.encodeToString(signer.sign())
    }

    private fun rs256() = Signature.getInstance("SHA256withRSA")

    /**
     * Everything before the last dot, as bytes, is the signing input; the part after it is the
     * signature, wrapped in Base64Url.
     */
    private fun RsaSignatureVerifier.verify(header: JwsHeader, token: String) =
        verify(header, token.substringBeforeLast('.').toByteArray(), Base64Url(token.substringAfterLast('.')))

    @Test
    fun tokensSignedWithRs256AndPs256Verify() {
        val ps256 = Signature.getInstance("RSASSA-PSS").apply {
            // PS256 fixes these: SHA-256 digest, MGF1 with SHA-256, a 32-byte salt and trailer
            // field 1.
            setParameter(PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1))
        }
        val verifier = RsaSignatureVerifier(publicKey)

        assertTrue(verifier.verify(JwsHeader(JwsAlgorithm.RS256, null), token("RS256", rs256())))
        assertTrue(verifier.verify(JwsHeader(JwsAlgorithm.PS256, null), token("PS256", ps256)))
    }

    @Test
    fun changedPayloadOrSignatureFails() {
        val verifier = RsaSignatureVerifier(publicKey)
        val header = JwsHeader(JwsAlgorithm.RS256, null)
        val (head, payload, signature) = token("RS256", rs256()).split('.')
        val otherPayload = b64.encodeToString("""{"sub":"bob"}""".toByteArray())
        // A signature that is valid, but for the other payload, so each failing case changes
        // exactly one part.
        val otherSignature = token("RS256", rs256(), """{"sub":"bob"}""").substringAfterLast('.')

        assertFalse(verifier.verify(header, "$head.$otherPayload.$signature"))
        assertFalse(verifier.verify(header, "$head.$payload.$otherSignature"))
    }

    @Test
    fun criticalParameterMustBeUnderstood() {
        // The header marks "exp" as critical: a verifier without "exp" among the parameters it
        // understands must reject the token, one given it accepts.
        val header = JwsHeader(JwsAlgorithm.RS256, setOf("exp"))
        val token = token("RS256", rs256())

        assertFalse(RsaSignatureVerifier(publicKey).verify(header, token))
        assertTrue(RsaSignatureVerifier(publicKey, setOf("exp")).verify(header, token))
    }

    @Test
    fun algorithmOutsideRsaIsUnsupported() {
        // The try yields null when verify returns normally, so the message check also fails when
        // no exception is thrown.
        val error = try {
            RsaSignatureVerifier(publicKey).verify(JwsHeader(JwsAlgorithm("HS256"), null), token("RS256", rs256()))
            null
        } catch (e: JoseException) {
            e
        }

        assertEquals("Unsupported JWS algorithm HS256, must be RS256, RS384, RS512, PS256, PS384 or PS512", error?.message)
    }

    companion object {
        private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        private val publicKey = keys.public as RSAPublicKey
    }
}
