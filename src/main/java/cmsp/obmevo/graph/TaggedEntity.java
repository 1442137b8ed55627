/*
 * Adds the ids of people tagged in an object to the FbObject fields, and builds the matching field
 * list with like and comment summaries.
 */
package cmsp.obmevo.graph;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggedEntity extends FbObject {
    private List<String> tagIds;
    public List<String> getTagIds() {
        return tagIds;
    }
    
    public TaggedEntity(JSONObject itemJsonObject)
            throws ParseException, JSONException {
        super(itemJsonObject);

        // The list always exists; a missing or null tags key leaves it empty.
        this.tagIds = new ArrayList<String>();
        if(itemJsonObject.has("tags") && (!itemJsonObject.isNull("tags"))) {
            JSONObject tagsJsonObject = itemJsonObject.getJSONObject("tags");
            // Once tags is present, data and each entry's id are required, and a missing one
            // throws JSONException.
            JSONArray tagsJsonArray = tagsJsonObject.getJSONArray("data");
            for(int i = 0; i < tagsJsonArray.length(); ++i) {
                tagIds.add(tagsJsonArray.getJSONObject(i).getString("id"));
            }
        }
    }
    
    public static class TaggedFields extends FbObjectQuery {
        public static String taggedFields() {
            // Gives
            // "id,created_time,updated_time,tags.limit(1000){id},likes.summary(1).limit(0),comments.summary(1).limit(0)";
            // tags beyond the first 1000 are not requested.
            return String.format("%s,%s,%s,%s.limit(1000){%s}",
                    "id",
                    "created_time",
                    "updated_time",
                    "tags",
                        "id")
                    +
                    String.format(",%s.%s(1).limit(0),%s.%s(1).limit(0)",
                            "likes",
                            "summary",
                            "comments",
                            "summary");
        }
    }
}
