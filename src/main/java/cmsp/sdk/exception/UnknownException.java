/*
 * Checked exception carrying only a message, with no cause.
 */
package cmsp.sdk.exception;

public class UnknownException extends Exception {

	private static final long serialVersionUID = -4221181299502449593L;

	public UnknownException(String message) {
		super(message);
	}
	
}
