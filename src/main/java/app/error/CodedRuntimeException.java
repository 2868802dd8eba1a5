/*
 * Unchecked exception holding an integer code; the no-argument constructor sets it to zero.
 */
package app.error;

public class CodedRuntimeException extends RuntimeException {

	public CodedRuntimeException(int code) {
		this.code = code;
	}

	private int code;

	public int getCode() {
		return code;
	}

	public CodedRuntimeException() {
		code = 0;
	}
}
