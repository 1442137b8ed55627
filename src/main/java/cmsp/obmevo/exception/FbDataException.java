/*
 * Message-only checked exception, adding nothing to Exception itself.
 */
package cmsp.obmevo.exception;

public class FbDataException
    extends
    Exception {

  private static final long serialVersionUID = -1252017648384942611L;

  public FbDataException(String message) {
    super(message);
  }
}
