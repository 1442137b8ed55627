/*
 * Holds a Facebook user profile built from JSON or from an id alone. The JSON constructor reads
 * two shapes: the Graph API shape, with a nested picture object and a permissions data array, and
 * the stored shape that toJson writes, with PICTURE_URL and PERMISSIONS. Missing text fields
 * become empty strings and a missing picture becomes null; a missing id or picture is reported
 * with the whole JSON attached. UserFields holds the keys and builds the Graph field lists.
 */
package cmsp.obmevo.graph;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.exception.FbDataException;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.util2.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {
    /**
     * Falls back to the stored Facebook id when the JSON has none.
     */
    private String id;
    private String name;
    private String gender;
    private String email;
    private String pictureUrl;
    /**
     * Holds only granted permissions. It is set to an empty list before permissions are parsed, so
     * an exception earlier in the JSON constructor leaves it null.
     */
    private List<String> permissions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    // 1 = male, 2 = female, 0 = other or unknown
    public int getGenderCode() {
        // An empty gender, the default in both constructors, maps to 0; for example "male" gives
        // 1.
        return gender.equals("male") ? 1 : gender.equals("female") ? 2 : 0;
    }

    /**
     * Never throws. An exception is reported and ends parsing, keeping the fields already set and
     * leaving the rest null.
     */
    public User(JSONObject gr) {
        try {

            // The isNull check matters because org.json's getString would turn a JSON null into
            // the text "null".
            if (gr.has(UserFields.ID) && !gr.isNull(UserFields.ID)) {
                this.id = gr.getString(UserFields.ID);
            } else {
                this.id = AppSettings.getInstance().getFacebookId();
                ErrorReporter.getInstance().report(
                        new FbDataException("id not found"),
                        CrashReporter.createExtraEntry(gr.toString()));
            }

            if (gr.has(UserFields.NAME) && !gr.isNull(UserFields.NAME)) {
                this.name = gr.getString(UserFields.NAME);
            } else {
                this.name = "";
            }

            if (gr.has(UserFields.GENDER) && !gr.isNull(UserFields.GENDER)) {
                this.gender = gr.getString(UserFields.GENDER);
            } else {
                this.gender = "";
            }

            if (gr.has(UserFields.EMAIL) && !gr.isNull(UserFields.EMAIL)) {
                this.email = gr.getString(UserFields.EMAIL);
            } else {
                this.email = "";
            }

            if (gr.has(UserFields.PICTURE) && !gr.isNull(UserFields.PICTURE)) {
                // Expects {"picture":{"data":{"url":...}}}. A picture without a data object throws
                // and ends parsing through the catch below.
                JSONObject pic = gr.getJSONObject(UserFields.PICTURE);
                JSONObject data = pic.getJSONObject("data");
                if (data.has("url")) {
                    this.pictureUrl = data.getString("url");
                } else {
                    this.pictureUrl = null;
                    ErrorReporter.getInstance().report(
                            new FbDataException("url not found:" + this.id),
                            CrashReporter.createExtraEntry(gr.toString()));
                }
            } else if (gr.has(UserFields.PICTURE_URL) && !gr.isNull(UserFields.PICTURE_URL)) {
                // The stored shape written by toJson.
                this.pictureUrl = gr.getString(UserFields.PICTURE_URL);
            } else {
                this.pictureUrl = null;
                ErrorReporter.getInstance().report(
                        new FbDataException("picture and " + UserFields.PICTURE_URL + " not found:" + this.id),
                        CrashReporter.createExtraEntry(gr.toString()));
            }

            this.permissions = new ArrayList<>();
            if (gr.has(UserFields.PERMISSIONS) && !gr.isNull(UserFields.PERMISSIONS)) {
                JSONObject permissions = gr.getJSONObject(UserFields.PERMISSIONS);
                JSONArray data = permissions.getJSONArray("data");
                // For example, data [{"permission":"email","status":"granted"},
                // {"permission":"user_photos","status":"declined"}] gives ["email"]. Entries
                // missing either key are skipped.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject p = data.getJSONObject(i);
                    if (p.has("permission") && p.has("status")) {
                        String per = p.getString("permission");
                        String status = p.getString("status");
                        if (status.equals("granted")) {
                            this.permissions.add(per);
                        }
                    }
                }
            } else if (gr.has("PERMISSIONS") && !gr.isNull("PERMISSIONS")) {
                // The stored form, written by toJson as a JSON array, is read as a string and
                // parsed back into a list.
                String permissions = gr.getString("PERMISSIONS");
                this.permissions = JsonUtils.parseStringList(permissions);
            }

        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Builds a user with only the id set; the text fields are empty and the permissions list is
     * empty.
     */
    public User(String fid) {
        this.id = fid;
        this.name = "";
        this.gender = "";
        this.email = "";
        this.pictureUrl = null;
        this.permissions = new ArrayList<>();
    }

    /**
     * Writes the stored shape that the JSON constructor reads back. A null pictureUrl leaves
     * PICTURE_URL out, because org.json's put with null removes the key, so reading it back
     * reports that no picture was found.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put(UserFields.ID, this.id);
            result.put(UserFields.NAME, this.name);
            result.put(UserFields.GENDER, this.gender);
            result.put(UserFields.EMAIL, this.email);
            result.put(UserFields.PICTURE_URL, this.pictureUrl);
            result.put("PERMISSIONS", JsonUtils.toJsonArray(this.permissions));
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

        return result;
    }

    public static class UserFields {
        public final static String ID = "id";
        public final static String NAME = "name";
        public final static String EMAIL = "email";
        public final static String GENDER = "gender";
        public final static String PICTURE_URL = "PICTURE_URL";
        public final static String PICTURE = "picture";
        public final static String PERMISSIONS = "permissions";

        public static String basicFields() {
            // Yields "id,name,picture.type(large)".
            return String.format("%s,%s,%s.type(large)", ID, NAME, PICTURE);
        }

        public static String fullFields() {
            // Yields "id,name,gender,email,picture.type(large),permissions".
            return String.format("%s,%s,%s,%s,%s.type(large),%s",
                    ID, NAME, GENDER, EMAIL, PICTURE, PERMISSIONS);
        }
    }
}
