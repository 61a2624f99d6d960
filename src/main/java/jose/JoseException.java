package jose;

/**
 * A JOSE signing or verification error.
 */
public class JoseException extends Exception {


	public JoseException(final String message) {

		super(message);
	}


	public JoseException(final String message, final Throwable cause) {

		super(message, cause);
	}
}
