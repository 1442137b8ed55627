/*
 * Checked exception carrying only a message, with no cause.
 */
package cmsp.sdk.exception;

public class MemoryException extends Exception {

	private static final long serialVersionUID = 1290958972043982510L;

	public MemoryException(String message) {
		super(message);
	}
}
