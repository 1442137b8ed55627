/*
 * Plain checked exception: a message and nothing more beyond what Exception gives.
 */
package cmsp.obmevo.exception;

public class DebugNetworkReceiverException
    extends
    Exception {

  private static final long serialVersionUID = -3364246989949487594L;

  public DebugNetworkReceiverException(String message) {
    super(message);
  }
}
