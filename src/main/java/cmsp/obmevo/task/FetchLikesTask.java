/*
 * Fetches one page of likes for several objects in a single Graph request, sent to the root path
 * with a comma-joined ids parameter. For each id that is present and has a "likes" key, the likes
 * are saved under that id. The distinct liker ids are gathered across all ids and added to the
 * user table after the loop. Ids absent from the response are reported with the full response
 * body. The result maps every requested id to the number of likes in this page, which is 0 when
 * the id is missing or has no likes.
 */
package cmsp.obmevo.task;

import android.os.Bundle;
import android.text.TextUtils;

import cmsp.obmevo.exception.FbLikeNotFoundException;
import cmsp.sdk.exception.DatabaseException;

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
import cmsp.obmevo.graph.Like;
import cmsp.sdk.util.Pair;

public class FetchLikesTask extends FacebookTask implements PagingParams {

    private List<String> ids;
    private int offset;
    private int limit;

    public FetchLikesTask(int taskCode, List<String> ids, int offset, int limit) {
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
        // The likes page query is built from offset and limit and applies the same window to every
        // id.
        params.putString("fields", String.format(Locale.US, "%s", Like.LikeQueries.likesPageQuery(offset, limit)));
        params.putString("ids", TextUtils.join(",", ids));
        request.setParameters(params);
        return request;
    }

    @Override
    protected TaskResult parseResponse(com.facebook.GraphResponse response) throws DatabaseException, JSONException {
        JSONObject data = response.getJSONObject();
        Map<String, Integer> items = new HashMap<>();
        List<Like> likes = new ArrayList<>();
        List<String> fbids = new ArrayList<>();
        for(String id: ids) {
            // The list is shared across ids. Clearing it here keeps each id's count in items
            // limited to its own likes.
            likes.clear();
            if (data.has(id)) {
                JSONObject one = data.getJSONObject(id);
                if (one.has("likes")) {
                    JSONArray o = one.getJSONObject("likes").getJSONArray("data");
                    for (int i = 0; i < o.length(); i++) {
                        Like like = new Like(o.getJSONObject(i));
                        likes.add(like);
                        // A linear contains check deduplicates liker ids across all ids, keeping
                        // first-seen order.
                        if (!fbids.contains(like.getLikeId())) {
                            fbids.add(like.getLikeId());
                        }
                    }
                    // Saved under the parent id even when the data array is empty.
                    ErrorReporter.getInstance().getDatabase().likeDao().save(likes, id);
                }
            } else {
                ErrorReporter.getInstance().report(new FbLikeNotFoundException(this, id + " not found"), CrashReporter.createExtraEntry(data.toString()));
            }
            // Recorded for every requested id, including missing ones, which get 0.
            items.put(id, likes.size());
        }
        // One call for all ids after the loop, with no duplicate liker ids.
        ErrorReporter.getInstance().getDatabase().userDao().addUserIds(fbids);
        TaskResult result = new TaskResult(6);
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
