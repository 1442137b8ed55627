/*
 * Parses one image rendition's URL and pixel size, writes it back to JSON and orders images by
 * area. Missing keys are reported to ErrorReporter with the item JSON and default to "" or 0, so a
 * constructed Image always has a non-null source. Photo sorts its image list with this ordering.
 */
package cmsp.obmevo.graph;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.exception.FbDataException;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Comparable {
    private String source;
    public String getSource() {
        return source;
    }
    
    private int width;
    public int getWidth() {
        return width;
    }
    
    private int height;
    public int getHeight() {
        return height;
    }
    
    public Image(JSONObject itemJsonObject) throws JSONException {
        // "source" wins when both keys exist; "src" is read only as a fallback.
        if(itemJsonObject.has("source") && (!itemJsonObject.isNull("source")))
            this.source = itemJsonObject.getString("source");
        else if(itemJsonObject.has("src") && (!itemJsonObject.isNull("src")))
            this.source = itemJsonObject.getString("src");
        else {
            this.source = "";
            ErrorReporter.getInstance().report(new FbDataException("source and src not found"), 
                    CrashReporter.createExtraEntry(itemJsonObject.toString()));
        }
        if(itemJsonObject.has("width") && (!itemJsonObject.isNull("width")))
            this.width = itemJsonObject.getInt("width");
        else {
            this.width = 0;
            ErrorReporter.getInstance().report(new FbDataException("width not found"),
                    CrashReporter.createExtraEntry(itemJsonObject.toString()));
        }
        if(itemJsonObject.has("height") && (!itemJsonObject.isNull("height")))
            this.height = itemJsonObject.getInt("height");
        else {
            this.height = 0;
            ErrorReporter.getInstance().report(new FbDataException("height not found"),
                    CrashReporter.createExtraEntry(itemJsonObject.toString()));
        }
    }
    
    /**
     * Any exception from put is reported, and the partly filled object is still returned, never
     * null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", this.source);
            json.put("width", this.width);
            json.put("height", this.height);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        return json;
    }
    
    @Override
    public int compareTo(Object another) {
        return this.compareArea((Image)another);
    }

    /**
     * Compares width times height: 100x50 (5000) against 60x60 (3600) returns 1, and equal areas
     * return 0 even for different shapes. Sorting with it puts the smallest image first.
     */
    public int compareArea(Image other) {
        int area = this.width * this.height;
        int otherArea = other.width * other.height;
        return area == otherArea ? 0 : (area > otherArea ? 1 : -1);
    }
}
