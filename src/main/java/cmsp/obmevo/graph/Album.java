/*
 * Wraps one album object from the Graph JSON, adding name, type, item count and cover photo id to
 * the id and timestamps that the FbObject chain parses. Missing or null keys fall back to "",
 * "normal", 0 and null without being reported. AlbumFields builds the field list that requests
 * exactly the keys the constructor reads.
 */
package cmsp.obmevo.graph;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends GraphEntity {
    public static String path = "/me/albums";
    
    private String type;
    private int count;
    private String coverPhotoId;
    private String name;
    
    public String getName() {
        return name;
    }
    public int getCount() {
        return count;
    }
    public String getType() {
        return type;
    }
    public String getCoverPhotoId() {
        return coverPhotoId;
    }
    
    /**
     * super parses the id and times first, so a missing id throws JSONException before any album
     * field is read.
     */
    public Album(JSONObject itemJsonObject) throws ParseException, JSONException {
        super(itemJsonObject);
        if(itemJsonObject.has("name") && (!itemJsonObject.isNull("name")))
            this.name = itemJsonObject.getString("name");
        else
            this.name = "";
        if(itemJsonObject.has("type") && (!itemJsonObject.isNull("type")))
            this.type = itemJsonObject.getString("type");
        else
            this.type = "normal";
        if(itemJsonObject.has("count") && (!itemJsonObject.isNull("count")))
            this.count = itemJsonObject.getInt("count");
        else
            this.count = 0;
        if(itemJsonObject.has("cover_photo") && (!itemJsonObject.isNull("cover_photo"))) {
            JSONObject coverPhotoJsonObject = itemJsonObject.getJSONObject("cover_photo");
            // Only the presence of id is checked here; a cover_photo object without an id leaves
            // coverPhotoId null.
            if(coverPhotoJsonObject.has("id"))
                this.coverPhotoId = coverPhotoJsonObject.getString("id");
            else
                this.coverPhotoId = null;
        }
        else
            this.coverPhotoId = null;
    }
    
    public static class AlbumFields extends EntityFields {
        public static String albumFields() {
            // Yields "id,name,created_time,updated_time,count,type,cover_photo{id}", where the
            // nested braces select only the cover photo's id.
            return String.format("%s,%s,%s,%s,%s,%s,%s{%s}",
                    "id",
                    "name",
                    "created_time",
                    "updated_time",
                    "count",
                    "type",
                    "cover_photo",
                        "id");
        }
    }
}
