/*
 * Subclass of TaskException that keeps the originating task and a message, with no added state or
 * behavior.
 */
package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

public class FbObjectNotFoundException
    extends
    TaskException {

  private static final long serialVersionUID = 2023704321964167567L;

  public FbObjectNotFoundException(BaseTask task, String message) {
    super(task, message);
  }
}
