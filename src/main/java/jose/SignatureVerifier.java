package jose;

import encoding.Base64Url;

/**
 * Checks the signature of a JSON Web Signature (JWS) object.
 */
public interface SignatureVerifier {


	/**
	 * @param header     The JWS header.
	 * @param signedPart The signed bytes: the Base64URL header, '.' and
	 *                   the Base64URL payload, as ASCII.
	 * @param signature  The signature part.
	 *
	 * @return {@code true} if the signature is valid.
	 *
	 * @throws JoseException If the signature can't be checked.
	 */
	boolean verify(JwsHeader header, byte[] signedPart, Base64Url signature)
		throws JoseException;
}
