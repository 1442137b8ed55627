/*
 * Holds a liker's id and builds the likes sub-queries, mirroring the comment queries but selecting
 * only id.
 */
package cmsp.obmevo.graph;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Like {
    private String likeId;
    public String getLikeId() {
        return likeId;
    }
    
    public Like(JSONObject itemJsonObject) throws JSONException {
        // A missing id throws JSONException, which aborts saveLikes for the whole page.
        this.likeId = itemJsonObject.getString("id");
    }

    public static class LikeQueries {
        public static String likesSummaryQuery(int limit) {
            return String.format(Locale.US, "%s.%s(1).limit(%d){%s}",
                    "likes",
                    "summary",
                    limit,
                    "id");
        }
        
        public static String likesPageQuery(int after, int limit) {
            // Offset paging: after 100 and limit 50 give "likes.offset(100).limit(50){id}".
            return String.format(Locale.US, "%s.offset(%d).limit(%d){%s}",
                    "likes",
                    after,
                    limit,
                    "id");
        }
    }
}
