package jws;

import java.util.Collections;
import java.util.Set;

import jose.Header;

class CriticalHeaderChecker {


	/**
	 * The supported "crit" (critical) header parameter names.
	 */
	private Set<String> supportedCriticalHeaders = Collections.emptySet();


	/**
	 * Returns {@code true} if the JWS header understands the critical
	 * parameter "crit" extension.
	 *
	 * @param jwsHeader The JWS header.
	 *
	 * @return {@code true} if the critical parameter extensions are
	 *         supported,
	 *         {@code false} if one or more are not supported.
	 */
	public boolean understandsCriticalHeaders(final Header jwsHeader) {

		Set<String> criticalParams = jwsHeader.getCriticalParams();

		// A header that names no crit parameters passes, whatever the supported set holds.
		if (criticalParams == null || criticalParams.isEmpty())
			return true; // no parameter names as "crit" omitted

		// Every crit name must be supported. A single unknown name rejects the whole header.
		if (supportedCriticalHeaders == null || ! supportedCriticalHeaders.containsAll(criticalParams)) {
			// One or more extensions not understood
			return false;
		}

		return true;
	}


	/**
	 * Sets the supported JWS "crit" (critical) header parameter names.
	 *
	 * @param supportedHeaders The supported critical header names, or
	 *                        {@code null} if none are supported.
	 */
	public void setSupportedCriticalHeaders(final Set<String> supportedHeaders) {

		// Null is stored as an empty set, so a header naming any crit parameter is then rejected.
		if (supportedHeaders == null) {

			supportedCriticalHeaders = Collections.emptySet();

		} else {

			// The caller's set is kept by reference, so later changes to it change what is
			// accepted.
			supportedCriticalHeaders = supportedHeaders;
		}
	}
}
