/*
 * Loads one page of likes on a Graph object from its "likes" edge and returns them as a list of
 * Like in the order they arrive. Unlike the comments request, offset and limit are not sent as
 * separate parameters. They are built into the field query by Like.LikeQueries.likesPageQuery.
 * describe adds the object id and the paging values.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.graph.Like;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoLikesRequest extends FacebookTask {
   private String objectId;
   private int offset;
   private int limit;

   public PhotoLikesRequest(String objectId, int offset, int limit) {
      super();
      this.objectId = objectId;
      this.offset = offset;
      this.limit = limit;
   }

   public int getOffset() {
      return offset;
   }

   public int getLimit() {
      return limit;
   }

   @Override
   public GraphRequest createRequest() {
      GraphRequest result = new GraphRequest(AccessToken.getCurrentAccessToken(), objectId + "/likes");

      Bundle params = new Bundle();
      // The whole paging request travels inside the "fields" parameter, so the exact query text
      // depends on likesPageQuery.
      String query = String.format(Locale.US, "%s", Like.LikeQueries.likesPageQuery(offset, limit));
      params.putString("fields", query);
      result.setParameters(params);

      return result;
   }

   @Override
   protected TaskResult parseResponse(GraphResponse r) throws JSONException {
      JSONObject data = r.getJSONObject();
      // A reply without a "data" array throws JSONException; an empty array gives an empty list.
      JSONArray array = data.getJSONArray("data");

      List<Like> list = new ArrayList<Like>();
      for (int i = 0; i < array.length(); i++) {
         JSONObject info = array.getJSONObject(i);
         // Each array element becomes one Like, and the original order is kept.
         list.add(new Like(info));
      }

      TaskResult result = new TaskResult(-1);
      result.setFbResults(list);

      return result;
   }

   @Override
   public List<Pair<String, String>> describe() {
      List<Pair<String, String>> result = super.describe();

      String prefix = this.getClass().getSimpleName();
      // Adds three pairs, for the object id, offset and limit, keyed with the runtime class's
      // simple name.
      result.add(new Pair<String, String>(prefix + ".ObjectId", objectId));
      result.add(new Pair<String, String>(prefix + ".Offset", offset + ""));
      result.add(new Pair<String, String>(prefix + ".Limit", limit + ""));

      return result;
   }
}
