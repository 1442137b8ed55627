/*
 * Unlike FetchPhotosTask, the request path is "/" plus the id, so the response body is the photo
 * object itself, not a map keyed by id. For that reason there is no per-id lookup and no
 * missing-id report: the whole body goes to parsePhotos. The task code is always GET_SINGLE_PHOTO,
 * and the caller supplies only the photo id and the two limits.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.DatabaseException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cmsp.obmevo.graph.Comment;
import cmsp.obmevo.graph.Like;
import cmsp.obmevo.graph.Photo;
import cmsp.sdk.util.Pair;

/**
 * Fetches one photo by id, with like and comment summaries, and parses it through the shared
 * PhotoListTask path.
 */
public class FetchSinglePhotoTask extends PhotoListTask {

    /**
     * The limits are passed to the superclass and also kept here for the request fields, the
     * getters and describe.
     */
    private int likeLimit;
    private int commentLimit;
    private String id;

    public FetchSinglePhotoTask(String photoId, int likeLimit, int commentLimit) {
        // The task code is fixed, so every instance reports itself as GET_SINGLE_PHOTO.
        super(R.integer.GET_SINGLE_PHOTO, likeLimit, commentLimit);
        this.likeLimit = likeLimit;
        this.commentLimit = commentLimit;
        this.id = photoId;
    }

    public String getId() {
        return id;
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
        // Addressing the photo by path rather than by an ids parameter makes the response a single
        // object.
        com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/" + id);
        Bundle params = new Bundle();
        // Same comma-joined field list as FetchPhotosTask: photo fields, likes summary, comments
        // summary.
        params.putString("fields", String.format(Locale.US, "%s,%s,%s", Photo.PhotoFields.photoFields(),
                Like.LikeQueries.likesSummaryQuery(likeLimit),
                Comment.CommentQueries.commentsSummaryQuery(commentLimit)));
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws DatabaseException, ParseException, JSONException {
        List<JSONObject> json = new ArrayList<>();
        // parsePhotos takes a list of items. This task always passes exactly one.
        json.add(response.getJSONObject());
        return super.parsePhotos(json, likeLimit, commentLimit, this);
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        String tag = getClass().getSimpleName();
        // Records the photo id and both limits under keys prefixed with the runtime class name.
        ret.add(new Pair<>(tag + ".Id", id));
        ret.add(new Pair<>(tag + ".LikeLimit", "" + likeLimit));
        ret.add(new Pair<>(tag + ".CommentLimit", "" + commentLimit));
        return ret;
    }
}
