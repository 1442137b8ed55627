/*
 * Requests the tags edge of one photo and turns its "data" array into a list of Position objects
 * using Gson. Nothing is written to the database. The result carries only the parsed list, under
 * code -1.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import cmsp.obmevo.graph.Position;
import cmsp.sdk.util.Pair;

public class FetchPhotoTagsTask extends FacebookTask {

    private String photoId;

    /**
     * The photo id is used only to build the request path "<photoId>/tags" and in describe.
     */
    public FetchPhotoTagsTask(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public com.facebook.GraphRequest createRequest() {
        com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), photoId + "/tags");
        // No parameters are set, so no fields list is sent with the request.
        Bundle params = new Bundle();
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws JSONException {
        JSONArray data = response.getJSONObject().getJSONArray("data");
        // The anonymous TypeToken subclass keeps the generic type List<Position>, so Gson builds
        // Position elements rather than generic maps.
        List<Position> positions = new com.google.gson.Gson().fromJson(data.toString(), new com.google.gson.reflect.TypeToken<List<Position>>(){}.getType());
        TaskResult result = new TaskResult(-1);
        result.setFbResults(positions);
        return result;
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        String tag = getClass().getSimpleName();
        ret.add(new Pair<>(tag + ".photo_id", photoId));
        return ret;
    }
}
