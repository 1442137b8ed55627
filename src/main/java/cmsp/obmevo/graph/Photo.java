/*
 * Parses a photo on top of TaggedEntity's id, times and tag ids, adding a shortened caption, its
 * album and owner ids, and its image renditions sorted from smallest to largest area. Missing
 * album or owner objects leave the ids null without a report. An album or owner object lacking its
 * id, or a missing images array, is reported with the item JSON. PhotoFields builds the field list
 * these keys come from.
 */
package cmsp.obmevo.graph;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.exception.FbDataException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo extends TaggedEntity {
    public static String photosPath = "/me/photos";
    
    private String name;
    private List<Image> images;
    private String albumId;
    private String fromId;
    
    public String getName() {
        return name;
    }
    public String getAlbumId() {
        return albumId;
    }
    
    public String getFromId() {
        return fromId;
    }
    
    public List<Image> getImages() {
        return images;
    }
    
    public Photo(JSONObject itemJsonObject) throws ParseException, JSONException {
        // super runs FbObject and TaggedEntity parsing first, so a missing id or a malformed tags
        // object throws before any photo field is read.
        super(itemJsonObject);
        
        if(itemJsonObject.has("name") && (!itemJsonObject.isNull("name"))) {
            this.name = itemJsonObject.getString("name");
            // Captions over 25 characters keep the first 25 and gain "...", so a 30-character name
            // becomes 28 characters.
            if(this.name.length() > 25)
                this.name = this.name.substring(0, 25) + "...";
        }
        else
            this.name = "";
        if(itemJsonObject.has("album") && (!itemJsonObject.isNull("album"))) {
            JSONObject albumJsonObject = itemJsonObject.getJSONObject("album");
            if(albumJsonObject.has("id"))
                this.albumId = albumJsonObject.getString("id");
            else {
                this.albumId = null;
                ErrorReporter.getInstance().report(new FbDataException("id not found"), 
                        CrashReporter.createExtraEntry(itemJsonObject.toString()));
            }
        }
        else
            this.albumId = null;
        
        if(itemJsonObject.has("from") && (!itemJsonObject.isNull("from"))) {
            JSONObject fromJsonObject = itemJsonObject.getJSONObject("from");
            if(fromJsonObject.has("id"))
                this.fromId = fromJsonObject.getString("id");
            else {
                this.fromId = null;
                ErrorReporter.getInstance().report(new FbDataException("id not found"), 
                        CrashReporter.createExtraEntry(itemJsonObject.toString()));
            }
        }
        else
            this.fromId = null;
        
        // The list is created before the check, so getImages never returns null even when images
        // is absent.
        this.images = new ArrayList<Image>();
        if(itemJsonObject.has("images") && (!itemJsonObject.isNull("images"))) {
            JSONArray imagesJsonArray = itemJsonObject.getJSONArray("images");
            for(int i = 0; i < imagesJsonArray.length(); ++i)
                images.add(new Image(imagesJsonArray.getJSONObject(i)));
        }
        else {
            ErrorReporter.getInstance().report(new FbDataException("images not found"), 
                    CrashReporter.createExtraEntry(itemJsonObject.toString()));
        }
        // Ascending by area through Image.compareTo, so index 0 holds the smallest rendition and
        // the last index the largest.
        Collections.sort(this.images);
    }
    
    public static class PhotoFields extends TaggedFields {
        public static String photoFields() {
            // Gives
            // "id,name,created_time,updated_time,album{id},from{id},tags.limit(1000){id},images";
            // unlike taggedFields it requests no likes or comments summary.
            return String.format("%s,%s,%s,%s,%s{%s},%s{%s},%s.limit(1000){%s},%s",
                "id",
                "name",
                "created_time",
                "updated_time",
                "album",
                    "id",
                "from",
                    "id",
                "tags",
                    "id",
                "images");
        }
    }
}
