/*
 * Posts tags to a photo. Each Position becomes a TagData, Gson writes the list as JSON into the
 * "tags" parameter, and the request is a POST to the photo's "tags" edge. The reply's "success"
 * flag comes back as a Boolean result. If building the request throws, the error is reported and
 * createRequest returns null.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Position;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTagRequest extends FacebookTask {
   // Gson writes these field names as the JSON keys
   private class TagData {
      /**
       * tag_uid holds the point id, x and y the position, as set in buildTagList: the keys of
       * a tag in Graph's tags parameter. Renaming a field renames its JSON key.
       */
      public String tag_uid;
      public float x;
      public float y;
   }

   private String photoId;
   private List<Position> tags;

   public PhotoTagRequest(String photoId, List<Position> tags) {
      super();
      this.photoId = photoId;
      this.tags = tags;
   }

   @Override
   protected GraphRequest createRequest() {
      // Stays null when any step below throws, so callers of createRequest can receive null.
      GraphRequest result = null;

      try {
         result = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + photoId + "/tags");
         result.setHttpMethod(HttpMethod.POST);

         Bundle params = new Bundle();
         // Produces a JSON array with one object per Position; an empty tags list gives "[]". A
         // null point id is left out of its object, because Gson skips null fields by default.
         String json = new Gson().toJson(buildTagList());
         params.putString("tags", json);
         result.setParameters(params);
      } catch (Exception e) {
         // Reaches here, for example, when tags is null, because buildTagList then throws while
         // iterating it.
         ErrorReporter.getInstance().report(e);
         result = null;
      }

      return result;
   }

   /**
    * Keeps the order of tags, so the tags are sent in the order the caller listed them.
    */
   private List<TagData> buildTagList() {
      List<TagData> result = new ArrayList<TagData>();
      for (Position p : tags) {
         TagData tag = new TagData();
         tag.tag_uid = p.getPointId();
         tag.x = p.getPositionX();
         tag.y = p.getPositionY();
         result.add(tag);
      }
      return result;
   }

   @Override
   protected TaskResult parseResponse(GraphResponse r) throws JSONException {
      JSONObject data = r.getJSONObject();
      // A reply without "success" throws JSONException rather than producing false.
      boolean success = data.getBoolean("success");

      TaskResult result = new TaskResult(-1);
      result.setFbResults(success);
      return result;
   }

   @Override
   public List<Pair<String, String>> describe() {
      List<Pair<String, String>> result = super.describe();

      String prefix = this.getClass().getSimpleName();
      // Adds a single pair, keyed ".photo_id" after the class's simple name.
      result.add(new Pair<String, String>(prefix + ".photo_id", photoId));

      return result;
   }
}
