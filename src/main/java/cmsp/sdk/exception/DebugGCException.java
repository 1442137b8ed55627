/*
 * Checked exception carrying only a message, with no cause.
 */
package cmsp.sdk.exception;

public class DebugGCException extends Exception {

	private static final long serialVersionUID = 632042327352052398L;

	public DebugGCException(String message) {
		super(message);
	}
	
}
