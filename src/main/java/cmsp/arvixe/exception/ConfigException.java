package cmsp.arvixe.exception;

/**
 * A config entry that the server's config reply should carry is missing. It is only reported.
 */
public class ConfigException extends Exception {

	private static final long serialVersionUID = 4310866417632594853L;

	public ConfigException(String message) {
		super(message);
	}
}
