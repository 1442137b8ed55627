/*
 * Carries the failing BaseTask and a message up to TaskException; its only purpose is a distinct
 * type for catch blocks.
 */
package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

public class FbLikeNotFoundException
    extends
    TaskException {

  private static final long serialVersionUID = 7834989369212650571L;

  public FbLikeNotFoundException(BaseTask task, String message) {
    super(task, message);
  }
}
