/*
 * TaskException subtype that passes the failing BaseTask and a message to its parent and adds
 * nothing else.
 */
package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

public class FbCheckException
    extends
    TaskException {

  private static final long serialVersionUID = -1252017648384942611L;

  public FbCheckException(BaseTask task, String message) {
    super(task, message);
  }
}
