/*
 * Holds a user id and a waiting flag; toString renders them as JSON through toJson, which
 * SummaryUserItem extends with its own key.
 */
package cmsp.obmevo.dialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem {
    public String getId() {
        return id;
    }

    private String id;

    private boolean waiting;

    public UserItem(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        String jsonString;
        try {
            JSONObject json = this.toJson();
            jsonString = json.toString();
        } catch (Exception ex) {
            jsonString = super.toString();
        }
        return jsonString;
    }

    /**
     * Both values are written as strings; subclasses call this method and add their keys to the
     * returned object.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("is_wait", Boolean.toString(waiting));
        return json;
    }
}
