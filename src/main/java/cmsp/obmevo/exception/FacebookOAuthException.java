/*
 * Checked exception holding just a message, with no extra fields or behavior.
 */
package cmsp.obmevo.exception;

public class FacebookOAuthException
    extends
    Exception {

  private static final long serialVersionUID = 7038621834801568401L;

  public FacebookOAuthException(String message) {
    super(message);
  }
}
