/*
 * Loads one page of comments on a Graph object from its "comments" edge. It asks for the FeedPost
 * fields and pages with offset and limit, then returns the comments as a list of FeedPost in the
 * order they arrive. describe adds the object id and the paging values.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.graph.FeedPost;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoCommentsRequest extends FacebookTask {
   private String objectId;
   private int offset;
   private int limit;

   public PhotoCommentsRequest(String objectId, int offset, int limit) {
      super();
      this.objectId = objectId;
      this.offset = offset;
      this.limit = limit;
   }

   public String getObjectId() {
      return objectId;
   }

   @Override
   public GraphRequest createRequest() {
      GraphRequest result = new GraphRequest(AccessToken.getCurrentAccessToken(), objectId + "/comments");

      Bundle params = new Bundle();
      String join = String.format(Locale.US, "%s", FeedPost.FeedPostFields.feedPostFields());
      params.putString("fields", join);
      // Paging goes as plain parameters; for example, offset 25 with limit 25 asks the server to
      // skip 25 comments and return up to 25 more.
      params.putInt("offset", offset);
      params.putInt("limit", limit);
      result.setParameters(params);

      return result;
   }

   @Override
   protected TaskResult parseResponse(GraphResponse r) throws ParseException, JSONException {
      JSONObject data = r.getJSONObject();
      // The reply must contain a "data" array, otherwise getJSONArray throws JSONException; an
      // empty array yields an empty list.
      JSONArray array = data.getJSONArray("data");

      List<FeedPost> list = new ArrayList<FeedPost>();
      for (int i = 0; i < array.length(); i++) {
         JSONObject info = array.getJSONObject(i);
         list.add(new FeedPost(info));
      }

      TaskResult result = new TaskResult(-1);
      result.setFbResults(list);

      return result;
   }

   @Override
   public List<Pair<String, String>> describe() {
      List<Pair<String, String>> result = super.describe();

      String prefix = this.getClass().getSimpleName();
      result.add(new Pair<String, String>(prefix + ".Id", objectId));
      // The offset is reported under the ".Office" key, next to the ".Id" and ".Limit" keys.
      result.add(new Pair<String, String>(prefix + ".Office", offset + ""));
      result.add(new Pair<String, String>(prefix + ".Limit", limit + ""));

      return result;
   }
}
