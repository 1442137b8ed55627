/*
 * Receives the finished request on success, or it with the exception on failure.
 */
package cmsp.arvixe.net;

public abstract class ApiCallback {
	public abstract void onSuccess(ApiRequest request);

    public abstract void onError(ApiRequest request, Exception error);
}
