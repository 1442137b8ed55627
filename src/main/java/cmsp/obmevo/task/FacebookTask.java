/*
 * Runs one Graph API request per task and reports its outcome through callbacks. doInBackground
 * gets a request from the subclass's createRequest, applies the configured API version, and
 * executes it blocking. It then either records a FacebookException for an error reply or converts
 * the reply with parseResponse, and any thrown exception is kept in error. onPostExecute then
 * sends either the error to the error callback or the parsed result to the success callback. The
 * request and response are kept in fields so describe can list them for diagnostics, and static
 * helpers build and read retry labels.
 */
package cmsp.obmevo.task;

import android.os.Looper;

import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.exception.FacebookException;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Pair;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookTask extends BaseTask {

    //region Static Method

    public static String nextRetryLabel(String retryLabel) {
        // A null label means no retry yet, so numbering starts at 1; otherwise the stored count is
        // incremented, e.g. "ReTry Times:2" becomes "ReTry Times:3".
        if (retryLabel == null) {
            return RETRY_PREFIX + 1;
        } else {
            int oldRetryTimes = parseRetryTimes(retryLabel);
            return RETRY_PREFIX + (oldRetryTimes + 1);
        }
    }

    /**
     * Reads the count after the first colon. Null, a label without a colon, or text that does not
     * parse as an int all give 0, e.g. "ReTry Times:4" gives 4 and "ReTry Times:x" gives 0.
     */
    public static int parseRetryTimes(String retryLabel) {
        int retryTimes = 0;
        if (retryLabel != null && retryLabel.contains(":")) {
            try {
                retryTimes = Integer.parseInt(retryLabel.substring(retryLabel.indexOf(":") + 1));
            } catch (Exception e) {
            }
        }
        return retryTimes;
    }

    //endregion

    //region Member Variable

    private BiCallback<BaseTask, TaskResult> successCallback = null;
    private BiCallback<BaseTask, Exception> errorCallback = null;

    /**
     * A free-form tag set by callers; inside this class only describe reads it.
     */
    private String symbol;

    //endregion

    //region Getter/Setter

    public FacebookTask setSuccessCallback(BiCallback<BaseTask, TaskResult> successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public FacebookTask setErrorCallback(BiCallback<BaseTask, Exception> errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    public String getSymbol() {
        return symbol;
    }

    public FacebookTask setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    //endregion

    //region Executing Methods

    private GraphRequest request = null;
    /**
     * Both request and response are filled by doInBackground and stay null until it reaches them,
     * which describe reports as "is null".
     */
    private GraphResponse response = null;

    private TaskResult result = null;       // set only when the response had no error and was parsed

    @Override
    protected void onPostExecute(Void t) {
        // When error is non-null the parsed result is ignored, and only errorCallback is told, if
        // it is set.
        if (error != null) {
            if (errorCallback != null)
                errorCallback.onResult(this, error);
        } else {
            // An exception thrown inside the success callback goes to errorCallback, so a callback
            // failure is reported as a task error.
            try {
                successCallback.onResult(this, result);
            } catch (Exception e) {
                if (errorCallback != null)
                    errorCallback.onResult(this, e);
            }
        }
    }

    protected FacebookTask() {
        super();
    }

    protected FacebookTask(int taskCode) {
        super(taskCode);
    }

    @Override
    protected Void doInBackground(Void... t) {
        try {
            request = createRequest();
            // A null version from ConfigManager leaves the request at the SDK's default version.
            String v = ConfigManager.getInstance2().getFacebookApiVersion();
            if (v != null)
                request.setVersion(v);

            // executeAndWait blocks the calling thread until the reply arrives. An error reply
            // comes back inside the response rather than being thrown, hence the getError check.
            response = request.executeAndWait();

            if (response.getError() != null) {
                error = new FacebookException(this, response.getError());
            } else {
                // Subclass parsing, including its database writes, runs here before onPostExecute,
                // and any exception it throws lands in error below.
                result = parseResponse(response);
            }
        } catch (Exception e) {
            error = e;
        }

        return null;
    }

    /**
     * Called by doInBackground and again each time describeRequest runs, so every call builds a
     * new request from the task's current fields.
     */
    protected abstract GraphRequest createRequest();

    /**
     * Called only when the response carries no error; the TaskResult it returns is what
     * successCallback receives.
     */
    protected abstract TaskResult parseResponse(GraphResponse response) throws DatabaseException, TaskException, ParseException, JSONException;

    //endregion

    //region Utility Method

    protected List<JSONObject> parseJsonArray(JSONArray raw) throws JSONException {
        // Copies the array's elements into a list in order. An element that is not a JSON object
        // makes getJSONObject throw JSONException.
        List<JSONObject> rawJsonObject = new ArrayList<>();
        for (int i = 0; i < raw.length(); i++) {
            rawJsonObject.add(raw.getJSONObject(i));
        }

        return rawJsonObject;
    }

    //endregion

    //region Describe Methods

    @Override
    public List<Pair<String, String>> describe() {
        // Absent parts are listed with the value "is null" rather than left out, so the list shows
        // how far execution got.
        List<Pair<String, String>> attributes = new ArrayList<>();

        attributes.add(new Pair<>("FacebookTask.Symbol", symbol == null ? "is null" : symbol));

        if (request != null) {
            attributes.add(new Pair<>("FacebookTask.Request.Version", request.getVersion()));
            attributes.add(new Pair<>("FacebookTask.Request.GraphPath", request.getGraphPath()));
            attributes.add(new Pair<>("FacebookTask.Request.HttpMethod", request.getHttpMethod().name()));
            attributes.add(new Pair<>("FacebookTask.Request.Parameters", request.getParameters().toString()));

            // toHttpConnection can do network I/O, so headers are only read off the main thread,
            // and never for a POST, which toHttpConnection would send again.
            if (request.getHttpMethod() == HttpMethod.POST) {
                attributes.add(new Pair<>("FacebookTask.Request.Header", "not read for POST"));
            } else if (Looper.myLooper() != Looper.getMainLooper()) {
                HttpURLConnection connection = GraphRequest.toHttpConnection(request);
                if (connection.getHeaderFields() != null) {
                    for (String key : connection.getHeaderFields().keySet())
                        attributes.add(new Pair<>("FacebookTask.Request.Header." + key, connection.getHeaderField(key)));
                } else {
                    attributes.add(new Pair<>("FacebookTask.Request.Header", "is null"));
                }
            } else {
                // no connection on the main thread
                attributes.add(new Pair<>("FacebookTask.Request.Header", "at main thread"));
            }
        } else {
            attributes.add(new Pair<>("FacebookTask.Request", "is null"));
        }

        // Response headers come from the connection the response already holds, so unlike request
        // headers they need no new connection.
        if (response != null) {
            if (response.getConnection() != null) {
                HttpURLConnection connection = response.getConnection();
                if (connection.getHeaderFields() != null) {
                    for (String key : connection.getHeaderFields().keySet())
                        attributes.add(new Pair<>("FacebookTask.Response.Header." + key, connection.getHeaderField(key)));
                } else {
                    attributes.add(new Pair<>("FacebookTask.Response.Header", "is null"));
                }
            } else {
                attributes.add(new Pair<>("FacebookTask.Connection", "is null"));
            }

            if (response.getJSONArray() != null) {
                attributes.add(new Pair<>("FacebookTask.Response.JSONArray", response.getJSONArray().toString()));
            } else {
                attributes.add(new Pair<>("FacebookTask.Response.JSONArray", "is null"));
            }

            if (response.getJSONObject() != null) {
                attributes.add(new Pair<>("FacebookTask.Response.getJSONObject", response.getJSONObject().toString()));
            } else {
                attributes.add(new Pair<>("FacebookTask.Response.getJSONObject", "is null"));
            }

            // Error details are the FacebookRequestError fields as the SDK reports them; numeric
            // codes are turned into strings by concatenation.
            if (response.getError() != null) {
                FacebookRequestError e = response.getError();
                attributes.add(new Pair<>("FacebookTask.Error.ErrorCode", e.getErrorCode() + ""));
                attributes.add(new Pair<>("FacebookTask.Error.ErrorSubErrorCode", e.getSubErrorCode() + ""));
                attributes.add(new Pair<>("FacebookTask.Error.ErrorMessage", e.getErrorMessage()));
                attributes.add(new Pair<>("FacebookTask.Error.ErrorRecoveryMessage", e.getErrorRecoveryMessage()));
                attributes.add(new Pair<>("FacebookTask.Error.ErrorType", e.getErrorType()));
                attributes.add(new Pair<>("FacebookTask.Error.ErrorUserMessage", e.getErrorUserMessage()));
                attributes.add(new Pair<>("FacebookTask.Error.ErrorUserTitle", e.getErrorUserTitle()));
                attributes.add(new Pair<>("FacebookTask.Error.Category", e.getCategory().toString()));
                if (e.getException() != null) {
                    attributes.add(new Pair<>("FacebookTask.Error.ErrorCode", e.getException().getMessage() + ""));
                } else {
                    attributes.add(new Pair<>("FacebookTask.Exception", "is null"));
                }
            } else {
                attributes.add(new Pair<>("FacebookTask.Error", "is null"));
            }
        } else {
            attributes.add(new Pair<>("FacebookTask.Response", "is null"));
        }

        return attributes;
    }

    public String describeRequest() {
        // Builds "ClassName:graphPath?k=v&" from new requests, then drops the last character,
        // which is the trailing & or, with no parameters, the ?. For example, a request to /x with
        // limit=5 gives "Name:/x?limit=5".
        String result = this.getClass().getSimpleName() + ":" + createRequest().getGraphPath() + "?";
        for (String key : createRequest().getParameters().keySet())
            result += key + "=" + createRequest().getParameters().get(key).toString() + "&";

        return result.substring(0, result.length() - 1);
    }

    //endregion

    //region Static Variable

    public static int maxRetries = 5;
    /**
     * The prefix ends in the colon that parseRetryTimes splits on.
     */
    private static String RETRY_PREFIX = "ReTry Times:";

    //endregion
}
