package jws;

import encoding.Base64Url;

import java.security.InvalidKeyException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.Set;

import jose.JoseException;
import jose.JwsHeader;
import jose.SignatureVerifier;

public class RsaSignatureVerifier extends RsaAlgorithmBase
                                 implements SignatureVerifier {



	/**
	 * The critical header policy.
	 */
	private final CriticalHeaderChecker criticalHeaderChecker = new CriticalHeaderChecker();
	
	
	/**
	 * The public RSA key, required.
	 */
	private final RSAPublicKey publicKey;
	
	
	/**
	 * Creates a new RSA JSON Web Signature (JWS) verifier.
	 *
	 * @param publicKey The public RSA key. Must not be
	 *                  {@code null}.
	 */
	public RsaSignatureVerifier(final RSAPublicKey publicKey) {
	
		// With null crit parameters, any header that names crit extensions fails verification.
		this(publicKey, null);
	}
	
	
	/**
	 * Creates a new RSA JSON Web Signature (JWS) verifier.
	 *
	 * @param publicKey         The public RSA key. Must not be 
	 *                          {@code null}.
	 * @param criticalHeaderParams The names of the critical 
	 *                             header parameters that are supported
	 *                             and understood by this verifier.
	 */
	public RsaSignatureVerifier(final RSAPublicKey publicKey,
				    final Set<String> criticalHeaderParams) {
	
		// A null key is rejected at construction, so verify can assume a key is present.
		if (publicKey == null)
			throw new IllegalArgumentException("The public RSA key must not be null");


		this.publicKey = publicKey;
		
		criticalHeaderChecker.setSupportedCriticalHeaders(criticalHeaderParams);
	}
	
	
	@Override
	public boolean verify(final JwsHeader header, 
			   final byte[] signedPart, 
			   final Base64Url signature)
		throws JoseException {
	        
		// The crit check runs first, so a header with unknown crit extensions is rejected without
		// touching the signature.
		if (! criticalHeaderChecker.understandsCriticalHeaders(header)) {
			// Unsupported critical parameter extensions
			return false;
		}
		
		// The Signature instance is chosen from the header's algorithm and the provider held in
		// the security context.
		Signature sig = RsaSignatures.getInstance(header.getAlgorithm(), getSecurityContext().getProvider());
		
		try {
			sig.initVerify(publicKey);
			
		} catch (InvalidKeyException e) {
			
			// A key the Signature refuses is a configuration error, so it is thrown rather than
			// reported as a failed check.
			throw new JoseException("Invalid public RSA key: " + e.getMessage(), e);
		}
		
		try {
			sig.update(signedPart);
			
			// A malformed or unverifiable signature yields false, not an exception.
			return sig.verify(signature.decode());
			
		} catch (SignatureException e) {
			
			// Unable to verify or malformed signature
			return false;
		}
	}
}
