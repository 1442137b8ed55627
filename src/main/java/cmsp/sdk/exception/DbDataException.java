/*
 * Checked exception carrying only a message, with no cause.
 */
package cmsp.sdk.exception;

public class DbDataException extends Exception {

	private static final long serialVersionUID = -8588579323222236803L;

	public DbDataException(String message) {
		super(message);
	}
}
