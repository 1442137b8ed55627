/*
 * Fetches the basic fields of several users in one Graph request to the root path, with a
 * comma-joined ids parameter. The response is keyed by id. Users found in it are built in the
 * order of ids and saved in one saveAll call. An id missing from the response is not reported as
 * an error; instead it is marked missing in the user table. The result carries the saved users and
 * the pending changes.
 */
package cmsp.obmevo.task;

import android.os.Bundle;
import android.text.TextUtils;

import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.User;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.util.Pair;

public class FetchUsersTask extends FacebookTask {

    private List<String> ids;

    public FetchUsersTask(List<String> ids) {
        // The task code is always GET_USERS.
        super(R.integer.GET_USERS);
        this.ids = ids;
    }

    public List<String> getIds() {
        return ids;
    }

    @Override
    protected com.facebook.GraphRequest createRequest() {
        com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/");
        Bundle params = new Bundle();
        params.putString("fields", String.format(Locale.US, "%s", User.UserFields.basicFields()));
        // Each id becomes a top-level key in the response.
        params.putString("ids", TextUtils.join(",", ids));
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws DatabaseException, JSONException {
        JSONObject result = response.getJSONObject();
        List<User> users = new ArrayList<>();
        for(String id: ids) {
            // A present id adds a User to the batch. An absent id is excluded from the batch and
            // only marked missing in the database.
            if (result.has(id)) {
                JSONObject one = result.getJSONObject(id);
                users.add(new User(one));
            } else {
                // id missing from the response
                ErrorReporter.getInstance().getDatabase().userDao().markMissing(id);
            }
        }
        // One save for all found users. If none were found, it receives an empty list.
        List<PendingChange> changes = ErrorReporter.getInstance().getDatabase().userDao().saveAll(users);
        TaskResult taskResult = new TaskResult(1);
        taskResult.setFbResults(users);
        taskResult.setDbResults(changes);
        return taskResult;
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        String tag = getClass().getSimpleName();
        ret.add(new Pair<>(tag + ".Ids", TextUtils.join(",", ids)));
        return ret;
    }
}
