/*
 * Checked exception fixed to code 1002, built empty, from a message, or wrapping a cause.
 */
package app.error;

public class WrappedClientException extends CodedException {
	public WrappedClientException() {
		super(1002);
	}

	public WrappedClientException(String message) {
		super(1002, message);
	}

	public WrappedClientException(Throwable cause) {
		super(1002, cause);
	}
}
