package crypto;

import java.security.Provider;

/**
 * The JCA settings used to create signatures.
 */
public class SecurityContext {


	/**
	 * The JCA provider, {@code null} for the first installed provider
	 * that supports the algorithm.
	 */
	private Provider provider;


	public Provider getProvider() {

		return provider;
	}
}
