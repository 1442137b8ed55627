/*
 * A UserItem with an integer summary, which toString adds to the base JSON as a string under
 * "summary", falling back to the default object string on any failure.
 */
package cmsp.obmevo.dialog;

import org.json.JSONObject;

public class SummaryUserItem extends UserItem {

    private int summary;

    public SummaryUserItem(String id, int summary) {
        super(id);
        this.summary = summary;
    }

    public int getSummary() {
        return summary;
    }

    @Override
    public String toString() {
        String jsonString;
        try {
            JSONObject json = super.toJson();
            json.put("summary", Integer.toString(summary));

            jsonString = json.toString();
        } catch (Exception ex) {
            jsonString = super.toString();
        }
        return jsonString;
    }
}
