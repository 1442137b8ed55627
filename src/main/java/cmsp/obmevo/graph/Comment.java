/*
 * Parses one comment into its id, its creation time in epoch seconds and its author id, and builds
 * the comment sub-queries. The id is required and throws JSONException when absent. A missing time
 * or author is reported to ErrorReporter with the whole item JSON and left as -1 or null.
 * CommentQueries produce a summary query for the first page and an offset query for later pages,
 * and both select commentFields.
 */
package cmsp.obmevo.graph;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.exception.FbDataException;
import cmsp.sdk.util2.DateUtils;

import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    private String commentId;
    public String getCommentId() {
        return commentId;
    }
    
    private long createdTime;
    public long getCreatedTime() {
        return createdTime;
    }
    
    private String fromId;
    public String getFromId() {
        return fromId;
    }
    
    public Comment(JSONObject itemJsonObject) throws ParseException, JSONException {
        this.commentId = itemJsonObject.getString("id");
        // The time is parsed with the same pattern FbObject uses and converted to epoch seconds; a
        // parse failure propagates as ParseException.
        if(itemJsonObject.has("created_time") && (!itemJsonObject.isNull("created_time")))
            this.createdTime = DateUtils.toEpochSeconds(
                                DateUtils.parseDate(
                                        itemJsonObject.getString("created_time"),
                                        "yyyy-MM-dd'T'HH:mm:sszzzz"));
        else {
            // -1 marks a missing time. FbObject.saveComments still compares it against other
            // comment times.
            createdTime = -1;
            ErrorReporter.getInstance().report(new FbDataException("created_time not found:" + itemJsonObject.toString()));
        }
        // A null author id stays in fromId, and FbObject.saveComments can then add that null to
        // its user id list.
        if(itemJsonObject.has("from") && (!itemJsonObject.isNull("from"))) {
            JSONObject fromJsonObject = itemJsonObject.getJSONObject("from");
            if(fromJsonObject.has("id"))
                this.fromId = fromJsonObject.getString("id");
            else {
                this.fromId = null;
                ErrorReporter.getInstance().report(new FbDataException("id not found:" + itemJsonObject.toString()));
            }
        }
        else {
            this.fromId = null;
            ErrorReporter.getInstance().report(new FbDataException("from not found:" + itemJsonObject.toString()));
        }
    }
    
    public static class CommentQueries {
        public static String commentsSummaryQuery(int limit) {
            // For limit 25 this gives "comments.summary(1).limit(25){id,created_time,from{id}}";
            // Locale.US keeps the number in ASCII digits whatever the device locale.
            return String.format(Locale.US, "%s.%s(1).limit(%d){%s}",
                    "comments",
                    "summary",
                    limit,
                    commentFields());
        }
        
        public static String commentsPageQuery(int after, int limit) {
            // after is an item offset, not a cursor: after 50 and limit 25 give
            // "comments.offset(50).limit(25){id,created_time,from{id}}".
            return String.format(Locale.US, "%s.offset(%d).limit(%d){%s}",
                    "comments",
                    after,
                    limit,
                    commentFields());
        }
        
        public static String commentFields() {
            return String.format("%s,%s,%s{%s}",
                    "id",
                    "created_time",
                    "from",
                        "id");
        }
    }
}
