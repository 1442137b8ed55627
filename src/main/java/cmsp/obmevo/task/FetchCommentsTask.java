/*
 * Fetches one page of comments for several albums or photos in a single Graph request, sent to the
 * root path with a comma-joined ids parameter. The response is keyed by id. For each id, the
 * page's comments are saved under that id, and the item's stored latest-comment time moves forward
 * if a newer comment arrived. The distinct commenter ids are collected across all ids and
 * registered with the user table once, after the loop. The task type decides whether the ids refer
 * to albums (GET_ALBUM_COMMENTS) or photos (any other type). The result maps each requested id to
 * the number of comments in this page.
 */
package cmsp.obmevo.task;

import android.os.Bundle;
import android.text.TextUtils;

import cmsp.obmevo.exception.FbObjectNotFoundException;
import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.DatabaseException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.ItemStats;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.graph.Comment;
import cmsp.sdk.util.Pair;

public class FetchCommentsTask extends FacebookTask implements PagingParams {

    /**
     * Joined with commas into the ids parameter. Each entry is also a key expected in the response
     * object.
     */
    private List<String> ids;
    private int offset;
    private int limit;

    public FetchCommentsTask(int taskCode, List<String> ids, int offset, int limit) {
        super(taskCode);
        this.ids = ids;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public com.facebook.GraphRequest createRequest() {
        com.facebook.GraphRequest request = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/");
        Bundle params = new Bundle();
        // The comments page query is built from offset and limit, so every id is paged with the
        // same window.
        params.putString("fields", String.format(Locale.US, "%s", Comment.CommentQueries.commentsPageQuery(offset, limit)));
        params.putString("ids", TextUtils.join(",", ids));
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws DatabaseException, ParseException, JSONException {
        ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
        JSONObject data = response.getJSONObject();
        Map<String, Integer> items = new HashMap<>();
        List<Comment> comments = new ArrayList<>();
        List<String> fbids = new ArrayList<>();
        for(String id: ids) {
            // The list is reused for each id. Clearing it here makes each id's count in items
            // cover only its own comments, and gives 0 for ids that are missing or have no
            // "comments" key.
            comments.clear();
            if (data.has(id)) {
                JSONObject one = data.getJSONObject(id);
                if (one.has("comments")) {
                    // The type picks both the DAO used for the lookup and, further down, the cast
                    // used for the update.
                    ItemStats item = getType() == R.integer.GET_ALBUM_COMMENTS ?
                            db.albumDao().findById(id) :
                            db.photoDao().findById(id);
                    // Starts from the stored time and keeps the maximum. Example: stored 100, page
                    // times 90 and 150 gives latest = 150, so the item is updated. If every time
                    // is at most 100, latest stays 100 and no update happens.
                    long latest = item.commentTime();
                    JSONArray o = one.getJSONObject("comments").getJSONArray("data");
                    for (int i = 0; i < o.length(); i++) {
                        Comment comment = new Comment(o.getJSONObject(i));
                        comments.add(comment);
                        if (comment.getCreatedTime() > latest) {
                            latest = comment.getCreatedTime();
                        }
                        // A linear contains check removes duplicate commenter ids across all ids
                        // while keeping first-seen order.
                        if (!fbids.contains(comment.getFromId())) {
                            fbids.add(comment.getFromId());
                        }
                    }
                    // Saved under the parent id even when the page's data array is empty.
                    db.commentDao().save(comments, id);
                    // The item is written only when a newer comment moved the time forward, which
                    // avoids an update for every id.
                    if (latest != item.commentTime()) {
                        item.setCommentTime(latest);
                        if (getType() == R.integer.GET_ALBUM_COMMENTS) {
                            db.update((Album) item);
                        } else {
                            db.update((Photo) item);
                        }
                    }
                }
            } else {
                // A missing id is reported together with the whole response body, and its count is
                // recorded as 0.
                ErrorReporter.getInstance().report(new FbObjectNotFoundException(this, id + " not found"), CrashReporter.createExtraEntry(data.toString()));
            }
            items.put(id, comments.size());
        }
        // Runs once for all ids, with the distinct commenter ids gathered from every page.
        ErrorReporter.getInstance().getDatabase().userDao().addUserIds(fbids);
        TaskResult result = new TaskResult(5);
        result.setFbResults(items);
        return result;
    }

    @Override
    public List<Pair<String, String>> describe() {
        List<Pair<String, String>> ret = super.describe();
        String tag = getClass().getSimpleName();
        ret.add(new Pair<>(tag + ".Ids", TextUtils.join(",", ids)));
        ret.add(new Pair<>(tag + ".Offset", "" + offset));
        ret.add(new Pair<>(tag + ".Limit", "" + limit));
        return ret;
    }
}
