/*
 * Task-bound exception: it forwards the task and a message to TaskException, and its type alone
 * marks this failure.
 */
package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

public class FbPhotoNotFoundException
    extends
    TaskException {

  private static final long serialVersionUID = -2426804420738255590L;

  public FbPhotoNotFoundException(BaseTask task, String message) {
    super(task, message);
  }
}
