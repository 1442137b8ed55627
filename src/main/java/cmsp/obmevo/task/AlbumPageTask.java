/*
 * Fetches one page of albums from Album.path and hands the returned data array to parseAlbums. The
 * request combines the paging parameters with a fields list sized by the task's like and comment
 * limits.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.graph.Album;
import cmsp.obmevo.graph.Comment;
import cmsp.obmevo.graph.Like;
import cmsp.sdk.exception.DatabaseException;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;

public abstract class AlbumPageTask extends PagedAlbumListTask {
    protected AlbumPageTask(int taskCode, int offset, int limit, int likeLimit, int commentLimit) {
        super(taskCode, offset, limit, likeLimit, commentLimit);
    }

    @Override
    protected GraphRequest createRequest() {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), Album.path);
        // super.buildParams resolves to PagedAlbumListTask, so the bundle already holds offset and
        // limit before fields is added.
        Bundle params = super.buildParams();
        params.putString("fields", String.format(Locale.US, "%s,%s,%s",
                Album.AlbumFields.albumFields(), Like.LikeQueries.likesSummaryQuery(super.getLikeLimit()),
                Comment.CommentQueries.commentsSummaryQuery(super.getCommentLimit())));
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(GraphResponse response) throws DatabaseException, ParseException, JSONException {
        // A reply without a data array throws JSONException, which doInBackground stores as the
        // task's error instead of a result.
        return super.parseAlbums(super.parseJsonArray(response.getJSONObject().getJSONArray("data")),
                super.getLikeLimit(), super.getCommentLimit(), this);
    }
}
