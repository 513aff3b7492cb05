/*
 * Failure that carries an ErrorKind classifying its cause, with an optional message passed to
 * DetailException.
 */
package unnamed;

public class ConfigException extends DetailException {
	public final ErrorKind kind;

	public ConfigException(ErrorKind kind) {
		this.kind = kind;
	}

	public ConfigException(String message, ErrorKind kind) {
		super(message);
		this.kind = kind;
	}

	public static enum ErrorKind {
		BAD_CONFIG,
		UNAVAILABLE,
		TOO_MANY_REQUESTS,
	}
}
