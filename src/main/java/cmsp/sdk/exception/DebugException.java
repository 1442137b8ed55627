/*
 * Checked exception with a message, optionally wrapping the exception that caused it.
 */
package cmsp.sdk.exception;

public class DebugException extends Exception {

	private static final long serialVersionUID = -5084315168221460209L;

	public DebugException(String message) {
		super(message);
	}
	
	public DebugException(String message, Exception ex) {
		super(message, ex);
	}
	
}
