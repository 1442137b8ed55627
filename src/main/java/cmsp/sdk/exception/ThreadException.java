/*
 * Wraps any Throwable as a checked exception; the second constructor sets its own message and
 * keeps the cause.
 */
package cmsp.sdk.exception;

public class ThreadException extends Exception {
	
	private static final long serialVersionUID = 1086644241478699189L;

	public ThreadException(Throwable e) {
		super(e);
	}
	
	public ThreadException(Throwable cause, String message) {
		super(message);
		initCause(cause);
	}
	
}
