package jws;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import jose.JoseException;
import jose.JwsAlgorithm;

class RsaSignatures {


	/**
	 * Returns a JCA signature for an RSA JWS algorithm: PKCS #1 v1.5 for
	 * the RS algorithms, PSS with MGF1 and a salt as long as the hash
	 * for the PS algorithms.
	 *
	 * @param alg      The JWS algorithm.
	 * @param provider The JCA provider, {@code null} for the default one.
	 *
	 * @return The signature, not initialised.
	 *
	 * @throws JoseException If the algorithm is not an RSA one or the
	 *                       provider doesn't support it.
	 */
	public static Signature getInstance(final JwsAlgorithm alg, final Provider provider)
		throws JoseException {

		if (alg.equals(JwsAlgorithm.RS256))
			return getInstance("SHA256withRSA", null, provider);
		if (alg.equals(JwsAlgorithm.RS384))
			return getInstance("SHA384withRSA", null, provider);
		if (alg.equals(JwsAlgorithm.RS512))
			return getInstance("SHA512withRSA", null, provider);
		if (alg.equals(JwsAlgorithm.PS256))
			return getInstance("RSASSA-PSS", new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1), provider);
		if (alg.equals(JwsAlgorithm.PS384))
			return getInstance("RSASSA-PSS", new PSSParameterSpec("SHA-384", "MGF1", MGF1ParameterSpec.SHA384, 48, 1), provider);
		if (alg.equals(JwsAlgorithm.PS512))
			return getInstance("RSASSA-PSS", new PSSParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, 64, 1), provider);

		throw new JoseException(AlgorithmErrors.unsupportedAlgorithmMessage(alg, RsaAlgorithmBase.rsaAlgorithms));
	}


	private static Signature getInstance(final String jcaName, final PSSParameterSpec pssSpec, final Provider provider)
		throws JoseException {

		try {
			Signature signature = provider != null ? Signature.getInstance(jcaName, provider) : Signature.getInstance(jcaName);

			if (pssSpec != null)
				signature.setParameter(pssSpec);

			return signature;

		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {

			throw new JoseException("Unsupported RSA signature algorithm: " + e.getMessage(), e);
		}
	}
}
