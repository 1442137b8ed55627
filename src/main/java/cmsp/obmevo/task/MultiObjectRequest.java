/*
 * Fetches several Graph objects in one call by querying the root path with an "ids" list and the
 * post field list. The reply is an object keyed by id. Each requested id found in it becomes a
 * PostData, so the results follow the order of the ids list, not the order of the response.
 */
package cmsp.obmevo.task;

import android.os.Bundle;
import android.text.TextUtils;

import cmsp.obmevo.graph.PostData;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiObjectRequest extends FacebookTask {
   /**
    * Stored as passed, not copied; this one list drives the request, the parsing and describe.
    */
   private List<String> ids;

   public MultiObjectRequest(List<String> ids) {
      super();
      this.ids = ids;
   }

   @Override
   public GraphRequest createRequest() {
      GraphRequest result = new GraphRequest(AccessToken.getCurrentAccessToken(), "/");

      Bundle params = new Bundle();
      String join = String.format(Locale.US, "%s", PostData.PostFields.postFields());
      params.putString("fields", join);
      // The ids are sent comma-joined; for example, ["10", "20"] is sent as "10,20". An empty list
      // sends an empty string.
      params.putString("ids", TextUtils.join(",", ids));
      result.setParameters(params);

      return result;
   }

   @Override
   protected TaskResult parseResponse(GraphResponse r) throws JSONException {
      JSONObject data = r.getJSONObject();

      List<PostData> list = new ArrayList<PostData>();
      for (String id : ids) {
         // Ids absent from the reply are skipped, so the result can be shorter than ids. An id
         // listed twice produces two PostData entries.
         if (data.has(id)) {
            JSONObject info = data.getJSONObject(id);
            PostData post = new PostData(info);
            list.add(post);
         }
      }

      TaskResult result = new TaskResult(-1);
      result.setFbResults(list);

      return result;
   }

   @Override
   public List<Pair<String, String>> describe() {
      List<Pair<String, String>> result = super.describe();

      String prefix = this.getClass().getSimpleName();
      // The key uses the runtime class's simple name, so the pair reads "MultiObjectRequest.Ids"
      // for this class itself.
      result.add(new Pair<String, String>(prefix + ".Ids", TextUtils.join(",", ids)));

      return result;
   }
}
