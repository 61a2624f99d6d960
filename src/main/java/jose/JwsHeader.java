package jose;

import java.util.Set;

/**
 * A JSON Web Signature (JWS) header.
 */
public class JwsHeader extends Header {


	/**
	 * The "alg" (algorithm) parameter.
	 */
	private final JwsAlgorithm algorithm;


	/**
	 * @param algorithm      The JWS algorithm. Must not be {@code null}.
	 * @param criticalParams The "crit" parameter names, {@code null} if
	 *                       none.
	 */
	public JwsHeader(final JwsAlgorithm algorithm, final Set<String> criticalParams) {

		super(criticalParams);

		if (algorithm == null)
			throw new IllegalArgumentException("The algorithm must not be null");

		this.algorithm = algorithm;
	}


	public JwsAlgorithm getAlgorithm() {

		return algorithm;
	}
}
