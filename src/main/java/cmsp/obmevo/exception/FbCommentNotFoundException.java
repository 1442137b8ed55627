/*
 * Task-linked exception: the BaseTask and a message go to TaskException, and handlers can tell
 * this case apart by its type.
 */
package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

public class FbCommentNotFoundException
    extends
    TaskException {

  private static final long serialVersionUID = 2783743297175190615L;

  public FbCommentNotFoundException(BaseTask task, String message) {
    super(task, message);
  }
}
