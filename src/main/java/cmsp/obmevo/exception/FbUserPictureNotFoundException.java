/*
 * Checked exception with a message only; nothing is added beyond Exception.
 */
package cmsp.obmevo.exception;

public class FbUserPictureNotFoundException
    extends
    Exception {

  private static final long serialVersionUID = -7411258722976158477L;

  public FbUserPictureNotFoundException(String message) {
    super(message);
  }
}
