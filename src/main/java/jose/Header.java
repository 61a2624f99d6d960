package jose;

import java.util.Collections;
import java.util.Set;

/**
 * A JOSE header: the parameters every header kind shares.
 */
public abstract class Header {


	/**
	 * The "crit" (critical) parameter names, empty if none.
	 */
	private final Set<String> criticalParams;


	/**
	 * @param criticalParams The "crit" parameter names, {@code null}
	 *                       if none.
	 */
	protected Header(final Set<String> criticalParams) {

		this.criticalParams = criticalParams == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(criticalParams);
	}


	/**
	 * Returns the names of the header parameters that a reader must
	 * understand to accept the object.
	 *
	 * @return The "crit" parameter names, empty if none.
	 */
	public Set<String> getCriticalParams() {

		return criticalParams;
	}
}
