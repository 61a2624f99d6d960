package jose;

/**
 * A JSON Web Signature (JWS) algorithm name, e.g. {@code RS256}.
 */
public final class JwsAlgorithm {


	public static final JwsAlgorithm RS256 = new JwsAlgorithm("RS256");

	public static final JwsAlgorithm RS384 = new JwsAlgorithm("RS384");

	public static final JwsAlgorithm RS512 = new JwsAlgorithm("RS512");

	public static final JwsAlgorithm PS256 = new JwsAlgorithm("PS256");

	public static final JwsAlgorithm PS384 = new JwsAlgorithm("PS384");

	public static final JwsAlgorithm PS512 = new JwsAlgorithm("PS512");


	/**
	 * The algorithm name, as in the "alg" header parameter.
	 */
	private final String name;


	/**
	 * Creates a JWS algorithm.
	 *
	 * @param name The algorithm name. Must not be {@code null}.
	 */
	public JwsAlgorithm(final String name) {

		if (name == null)
			throw new IllegalArgumentException("The algorithm name must not be null");

		this.name = name;
	}


	@Override
	public boolean equals(final Object other) {

		return other instanceof JwsAlgorithm && name.equals(((JwsAlgorithm) other).name);
	}


	@Override
	public int hashCode() {

		return name.hashCode();
	}


	@Override
	public String toString() {

		return name;
	}
}
