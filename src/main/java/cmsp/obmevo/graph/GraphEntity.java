/*
 * Base for objects such as Album that carry only the FbObject fields, together with their shared
 * field list; the constructor adds nothing beyond FbObject parsing.
 */
package cmsp.obmevo.graph;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphEntity extends FbObject {
    public GraphEntity(JSONObject itemJsonObject)
            throws ParseException, JSONException {
        super(itemJsonObject);
    }
    
    public static class EntityFields extends FbObjectQuery {
        /**
         * Produces
         * "id,created_time,updated_time,likes.summary(1).limit(0),comments.summary(1).limit(0)",
         * asking for both summaries with a zero item limit.
         */
        public static String entityFields() {
            return String.format("%s,%s,%s",
                    String.format("%s,%s,%s",
                            "id",
                            "created_time",
                            "updated_time"),
                    String.format("%s.%s(1).limit(0)",
                            "likes",
                            "summary"),
                    String.format("%s.%s(1).limit(0)",
                            "comments",
                            "summary"));
        }
    }
}
