package jws;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import jose.JwsAlgorithm;

abstract class RsaAlgorithmBase extends JwsAlgorithmBase {

	
	/**
	 * The supported RSA algorithms.
	 */
	public static final Set<JwsAlgorithm> rsaAlgorithms;
	
	
	static {
		// LinkedHashSet keeps insertion order, so messages listing these algorithms show RS
		// variants before PS variants.
		Set<JwsAlgorithm> algs = new LinkedHashSet<>();
		algs.add(JwsAlgorithm.RS256);
		algs.add(JwsAlgorithm.RS384);
		algs.add(JwsAlgorithm.RS512);
		algs.add(JwsAlgorithm.PS256);
		algs.add(JwsAlgorithm.PS384);
		algs.add(JwsAlgorithm.PS512);
		// Read-only, because this one set is shared by every RSA algorithm instance.
		rsaAlgorithms = Collections.unmodifiableSet(algs);
	}
	
	
	/**
	 * Creates a new abstract base RSA algorithm for JSON Web
	 * Signatures (JWS). Supports the {@code RS256, RS384, RS512,
	 * PS256, PS384, PS512} algorithms.
	 */
	protected RsaAlgorithmBase() {
	
		super(rsaAlgorithms);
	}
}
