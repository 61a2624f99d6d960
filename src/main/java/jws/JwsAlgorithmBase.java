package jws;

import crypto.SecurityContext;

import java.util.Collections;
import java.util.Set;

import jose.JwsAlgorithm;

abstract class JwsAlgorithmBase {
	

	/**
	 * The supported JWS algorithms.
	 */
	private final Set<JwsAlgorithm> supportedAlgorithms;


	/**
	 * The security context used when creating signatures.
	 */
	private final SecurityContext securityContext = new SecurityContext();


	/**
	 * Creates a new JSON Web Signature (JWS) algorithm.
	 *
	 * @param supportedAlgorithms The supported JWS algorithms.
	 */
	public JwsAlgorithmBase(final Set<JwsAlgorithm> supportedAlgorithms) {

		// Null is rejected explicitly so the caller gets a clear message instead of a failure
		// inside unmodifiableSet.
		if (supportedAlgorithms == null) {
			throw new IllegalArgumentException("The supported JWS algorithm set must not be null");
		}

		// This is a read-only view, not a copy, so later changes the caller makes to the passed
		// set still show through.
		this.supportedAlgorithms = Collections.unmodifiableSet(supportedAlgorithms);
	}


	/**
	 * Returns the security context.
	 *
	 * @return The context.
	 */
	public SecurityContext getSecurityContext() {

		// Every call returns the same context instance created with this object.
		return securityContext;
	}
}
