package app.error;

/**
 * Base class for exceptions that carry an error code.
 */
public class CodedException extends Exception {

	/**
	 * The code is fixed at construction, and subclasses pass their own constant, such as 1002 or
	 * 1009.
	 */
	public CodedException(int code) {
		super();
		this.code = code;
	}

	private int code;

	public int getCode() {
		return code;
	}

	public CodedException(int code, String message) {
		super(message);
		this.code = code;
	}

	public CodedException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

}
