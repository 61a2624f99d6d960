package encoding;

import java.util.Base64;

/**
 * A Base64URL-encoded value (RFC 4648 section 5), padding optional.
 */
public class Base64Url {


	private final String value;


	/**
	 * @param value The Base64URL text. Must not be {@code null}.
	 */
	public Base64Url(final String value) {

		if (value == null)
			throw new IllegalArgumentException("The Base64URL value must not be null");

		this.value = value;
	}


	/**
	 * Decodes the value.
	 *
	 * @return The decoded bytes.
	 *
	 * @throws IllegalArgumentException If the text is not Base64URL.
	 */
	public byte[] decode() {

		return Base64.getUrlDecoder().decode(value);
	}


	@Override
	public String toString() {

		return value;
	}
}
