/*
 * Wraps a Facebook SDK request error as a TaskException tied to the failing task, taking the
 * error's message as its own and keeping the full error for callers.
 */
package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

import com.facebook.FacebookRequestError;

public class FacebookException
    extends
    TaskException {

  private static final long serialVersionUID = -5538765523352532676L;

  private FacebookRequestError facebook_error;

  public FacebookRequestError getFacebookError() {
    return facebook_error;
  }

  public FacebookException(BaseTask task, FacebookRequestError error) {
    super(task, error.getErrorMessage());
    facebook_error = error;
  }

  /**
   * Walks the cause chain and decides at the first FacebookException it finds: true only if that
   * error's message contains the rate phrase, and deeper causes are not checked.
   */
  public static boolean isTooManyRequest(Throwable throwable) {
    Throwable t = throwable;
    while (t != null) {
      if (t instanceof FacebookException) {
        return ((FacebookException) t).getFacebookError()
            .getErrorMessage()
            .contains(
                "Please reduce the amount of data you're asking for, then retry your request");
      }
      t = t.getCause();
    }
    return false;
  }
}
