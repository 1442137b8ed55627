/*
 * Posts a comment to a photo and returns the new comment's id. The message goes as a POST
 * parameter, and the result holds JOB_SUCCESS with the id string as fbResults, the same shape as
 * CreateAlbumTask.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.List;

import org.json.JSONException;

public class CreateCommentTask extends FacebookTask {
    private String photoId;
    private String message;

    public CreateCommentTask(String photoId, String message) {
        super();
        this.photoId = photoId;
        this.message = message;
    }

    @Override
    protected GraphRequest createRequest() {
        // The path is built from the photo id, e.g. photoId "123" gives "/123/comments". photoId
        // is used as given, so null yields "/null/comments".
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + photoId + "/comments");
        request.setHttpMethod(HttpMethod.POST);
        Bundle params = new Bundle();
        params.putString("message", message);
        request.setParameters(params);

        return request;
    }

    @Override
    protected TaskResult parseResponse(GraphResponse response) throws JSONException {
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
