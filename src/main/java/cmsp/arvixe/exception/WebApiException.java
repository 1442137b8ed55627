package cmsp.arvixe.exception;

import cmsp.arvixe.net.ApiRequest;
import cmsp.sdk.exception.TaskException;

/**
 * A failed or unexpected backend call. getTask gives the request, so a report can carry its
 * describe() pairs and the payload's error result.
 */
public class WebApiException extends TaskException {

	private static final long serialVersionUID = 6172253409127780642L;

	public WebApiException(ApiRequest request) {
		super(request, "ResponseCode=" + request.getResponseCode());
	}

	public WebApiException(ApiRequest request, Exception ex) {
		super(request, ex);
	}

	@Override
	public ApiRequest getTask() {
		return (ApiRequest) super.getTask();
	}
}
