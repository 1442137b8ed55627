/*
 * Adds no behavior to TaskException; it exists so that this task failure, with its task and
 * message, can be caught by type.
 */
package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

public class FbUserNotFoundException
    extends
    TaskException {

  private static final long serialVersionUID = -8588579323222236803L;

  public FbUserNotFoundException(BaseTask task, String message) {
    super(task, message);
  }
}
