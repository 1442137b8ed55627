/*
 * Creates an album by POSTing name and message to Album.path and returns the new album's id. The
 * result carries JOB_SUCCESS with the id string as fbResults, and describe adds nothing to
 * FacebookTask's attributes.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.graph.Album;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.List;

import org.json.JSONException;

public class CreateAlbumTask extends FacebookTask {
    private String name;
    private String message;

    /**
     * Uses the no-argument FacebookTask constructor, so no task code is passed on.
     */
    public CreateAlbumTask(String name, String message) {
        this.name = name;
        this.message = message;
    }

    @Override
    protected GraphRequest createRequest() {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), Album.path);
        request.setHttpMethod(HttpMethod.POST);
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("message", message);
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(GraphResponse response) throws JSONException {
        // getString throws JSONException when the reply has no id, and doInBackground records that
        // as the error, so no result is built.
        String id = response.getJSONObject().getString("id");

        TaskResult tr = new TaskResult(TaskResult.JOB_SUCCESS);
        tr.setFbResults(id);

        return tr;
    }

    @Override
    public List<Pair<String, String>> describe() {
        return super.describe();
    }
}
