/*
 * Fetches the basic fields of one user by id and saves the user through the user DAO. A user with
 * an empty or null picture URL is reported with FbUserPictureNotFoundException but is still saved.
 * The result holds a one-element user list and the pending changes returned by saveAll.
 */
package cmsp.obmevo.task;

import android.os.Bundle;
import android.text.TextUtils;

import cmsp.obmevo.exception.FbUserPictureNotFoundException;
import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.User;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.util.Pair;

public class FetchUserTask extends FacebookTask {

    private String id;

    public FetchUserTask(String id) {
        // The task code is always GET_USER.
        super(R.integer.GET_USER);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    protected com.facebook.GraphRequest createRequest() {
        // The user is addressed by path, so the response body is the user object itself.
        com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/" + id);
        Bundle params = new Bundle();
        params.putString("fields", String.format(Locale.US, "%s", User.UserFields.basicFields()));
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws DatabaseException {
        JSONObject json = response.getJSONObject();
        List<User> users = new ArrayList<>();
        User user = new User(json);
        // TextUtils.isEmpty is true for both null and "". Reporting does not stop the save below.
        if (TextUtils.isEmpty(user.getPictureUrl())) {
            ErrorReporter.getInstance().report(new FbUserPictureNotFoundException(user.getId() + " User PictureUrl is null"));
        }
        users.add(user);
        // saveAll takes a list, so the single user is wrapped in a one-element list.
        List<PendingChange> changes = ErrorReporter.getInstance().getDatabase().userDao().saveAll(users);
        TaskResult result = new TaskResult(1);
        result.setFbResults(users);
        result.setDbResults(changes);
        return result;
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        String tag = getClass().getSimpleName();
        ret.add(new Pair<>(tag + ".Id", id));
        return ret;
    }
}
