package jws;

import java.util.Collection;

import jose.JwsAlgorithm;

class AlgorithmErrors {

	
	/**
	 * Joins a collection of JWS names into an alternative string
	 * representation.
	 *
	 * @param items The items to join, must not be {@code null}.
	 *
	 * @return The alternative representation.
	 */
	private static String joinAlternatives(final Collection items) {
		
		StringBuilder sb = new StringBuilder();
		
		Object[] itemArray = items.toArray();
		
		// Items are separated by commas except the last, which gets " or ": [A, B, C] gives "A, B
		// or C". One item gives "A", and an empty collection gives "".
		for (int i=0; i < itemArray.length; i++) {
			
			if (i != 0) {
			
				if (i < itemArray.length - 1) {
		
					// 2, 3, .. n - 1
					sb.append(", ");
			
				} else if (i == itemArray.length - 1) {
		
					// n
					sb.append(" or ");
				}
			}
			
			sb.append(itemArray[i].toString());
		}
		return sb.toString();
	}


	/**
	 * Returns a message indicating the JWS algorithm is not supported.
	 *
	 * @param usedAlg The used JWS algorithm.
	 * @param expectedAlgs The assigned JWS algorithms.
	 *
	 * @return The message.
	 */
	public static String unsupportedAlgorithmMessage(JwsAlgorithm usedAlg, Collection<JwsAlgorithm> expectedAlgs) {
	
		// A null expectedAlgs collection throws NullPointerException from toArray.
		return "Unsupported JWS algorithm " + usedAlg + ", must be " + joinAlternatives(expectedAlgs);
	}
}
