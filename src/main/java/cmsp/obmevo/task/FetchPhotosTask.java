/*
 * Fetches several photos in one Graph request to the root path, with a comma-joined ids parameter.
 * It asks for the photo fields plus like and comment summaries capped by likeLimit and
 * commentLimit. Because the response is keyed by id, the found objects are collected in the order
 * of ids. Ids missing from the response are reported and dropped. Parsing and storage of the
 * collected objects are handed to PhotoListTask.parsePhotos with the same limits, so the request
 * and the parse agree on how many likes and comments were asked for.
 */
package cmsp.obmevo.task;

import android.os.Bundle;
import android.text.TextUtils;

import cmsp.obmevo.exception.FbPhotoNotFoundException;
import cmsp.sdk.exception.DatabaseException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Comment;
import cmsp.obmevo.graph.Like;
import cmsp.obmevo.graph.Photo;
import cmsp.sdk.util.Pair;

public class FetchPhotosTask extends PhotoListTask {

    /**
     * The limits also go to the superclass constructor. They are kept here for the request, the
     * getters and describe.
     */
    private int likeLimit;
    private int commentLimit;
    private List<String> ids;

    public FetchPhotosTask(int taskCode, List<String> ids, int likeLimit, int commentLimit) {
        super(taskCode, likeLimit, commentLimit);
        this.likeLimit = likeLimit;
        this.commentLimit = commentLimit;
        this.ids = ids;
    }

    @Override
    public int getLikeLimit() {
        return likeLimit;
    }

    @Override
    public int getCommentLimit() {
        return commentLimit;
    }

    @Override
    protected com.facebook.GraphRequest createRequest() {
        com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/");
        Bundle params = new Bundle();
        // Joins three field strings with commas. With field strings a, b and c, the value is
        // "a,b,c".
        params.putString("fields", String.format(Locale.US, "%s,%s,%s", Photo.PhotoFields.photoFields(),
                Like.LikeQueries.likesSummaryQuery(likeLimit),
                Comment.CommentQueries.commentsSummaryQuery(commentLimit)));
        // Each id becomes a top-level key in the response, which parseResponse looks up one by
        // one.
        params.putString("ids", TextUtils.join(",", ids));
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws DatabaseException, ParseException, JSONException {
        List<JSONObject> json = new ArrayList<>();
        JSONObject result = response.getJSONObject();
        for(String id: ids) {
            if (result.has(id)) {
                json.add(result.getJSONObject(id));
            } else {
                // Missing ids are reported with the full response and skipped. parsePhotos gets
                // only the ids that were found, which may be an empty list.
                ErrorReporter.getInstance().report(new FbPhotoNotFoundException(this, id + " not found"), CrashReporter.createExtraEntry(result.toString()));
            }
        }
        // Passes this task along with the filtered list and the same limits used to build the
        // request.
        return super.parsePhotos(json, likeLimit, commentLimit, this);
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        String tag = getClass().getSimpleName();
        // Adds the ids joined with commas plus both limits, each key prefixed with the runtime
        // class name.
        ret.add(new Pair<>(tag + ".Ids", TextUtils.join(",", ids)));
        ret.add(new Pair<>(tag + ".LikeLimit", "" + likeLimit));
        ret.add(new Pair<>(tag + ".CommentLimit", "" + commentLimit));
        return ret;
    }
}
