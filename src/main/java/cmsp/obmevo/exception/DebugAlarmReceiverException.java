/*
 * Checked exception carrying only a message; it adds nothing to Exception.
 */
package cmsp.obmevo.exception;

public class DebugAlarmReceiverException
    extends
    Exception {

  private static final long serialVersionUID = -6222924869026737437L;

  public DebugAlarmReceiverException(String message) {
    super(message);
  }
}
