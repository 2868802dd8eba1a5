/*
 * Checked exception fixed to error code 1002, optionally with a message.
 */
package app.error;

public class ClientException2 extends CodedException {
	public ClientException2() {
		super(1002);
	}

    public ClientException2(String message) {
		super(1002, message);
	}
}
