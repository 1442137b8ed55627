package cmsp.obmevo.exception;

import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.TaskException;

import com.facebook.l;

/**
 * TaskException that also keeps the Facebook error object.
 */
public class FacebookException
    extends
    TaskException {

  private static final long serialVersionUID = -5538765523352532676L;

  private l facebook_error;

  public l getFacebookError() {
    return facebook_error;
  }

  public FacebookException(BaseTask task, l error) {
    super(task, error.f());
    facebook_error = error;
  }

  /**
   * Walks the cause chain, but only the first FacebookException found decides the result.
   */
  public static boolean isTooManyRequest(Throwable throwable) {
    Throwable t = throwable;
    while (t != null) {
      if (t instanceof FacebookException) {
        return ((FacebookException) t).getFacebookError()
            .f()
            .contains(
                "Please reduce the amount of data you're asking for, then retry your request");
      }
      t = t.getCause();
    }
    return false;
  }
}
