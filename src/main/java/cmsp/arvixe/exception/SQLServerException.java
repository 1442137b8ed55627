package cmsp.arvixe.exception;

/**
 * Marks an error the backend answered as blocked (code 905), wrapping the original throwable.
 */
public class SQLServerException extends Exception {

	private static final long serialVersionUID = -2754097153324761906L;

	public SQLServerException(Throwable e) {
		super(e);
	}
}
