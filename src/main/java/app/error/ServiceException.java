/*
 * Checked exception fixed to error code 1009 that always takes a message.
 */
package app.error;

public class ServiceException extends CodedException {
    public ServiceException(String message) {
        super(1009, message);
    }
}
