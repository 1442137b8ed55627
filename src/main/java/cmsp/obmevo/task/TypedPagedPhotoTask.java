/*
 * Requests a page of photos with their fields plus like and comment summaries sized by the task's
 * limits, then parses the data array through PhotoListTask.parsePhotos. A photo type of 1 adds
 * type=uploaded to the request; other values add no type parameter. describe appends the photo
 * type after the paging and limit attributes inherited from the parent classes.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.graph.Comment;
import cmsp.obmevo.graph.Like;
import cmsp.obmevo.graph.Photo;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public abstract class TypedPagedPhotoTask extends PagedPhotoListTask {
    private int photoType;

    public int getPhotoType() {
        return photoType;
    }

    protected TypedPagedPhotoTask(int taskCode, int offset, int limit, int likeLimit, int commentLimit, int photoType) {
        super(taskCode, offset, limit, likeLimit, commentLimit);

        this.photoType = photoType;
    }

    @Override
    protected GraphRequest createRequest() {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), Photo.photosPath);
        // Carries offset and limit from PagedPhotoListTask.
        Bundle params = super.buildParams();
        // fields is added after the paging keys. Its three parts are joined with commas, e.g.
        // "A,B,C" for field list A, likes query B and comments query C.
        params.putString("fields", String.format(Locale.US, "%s,%s,%s",
                Photo.PhotoFields.photoFields(), Like.LikeQueries.likesSummaryQuery(super.getLikeLimit()),
                Comment.CommentQueries.commentsSummaryQuery(super.getCommentLimit())));
        if (photoType == 1)
            params.putString("type", "uploaded");
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(GraphResponse response) throws DatabaseException, ParseException, JSONException {
        // this is passed as the task, so a concrete subclass that implements PhotoCallbackHolder
        // gets per-photo listener calls from parsePhotos.
        return super.parsePhotos(super.parseJsonArray(response.getJSONObject().getJSONArray("data")),
                super.getLikeLimit(), super.getCommentLimit(), this);
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> attributes = super.describe();

        String className = this.getClass().getSimpleName();
        attributes.add(new Pair<>(className + ".PhotoType", photoType + ""));

        return attributes;
    }
}
