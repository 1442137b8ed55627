/*
 * Fetches one Graph object by id, asking for the FeedPost field list, and returns it as a single
 * FeedPost inside a TaskResult. describe adds the requested id.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.graph.FeedPost;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleCommentRequest extends FacebookTask {
   private String objectId;

   public SingleCommentRequest(String objectId) {
      super();
      this.objectId = objectId;
   }

   @Override
   public GraphRequest createRequest() {
      GraphRequest result = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + objectId);

      Bundle params = new Bundle();
      // Uses the same field list as the comments page request, so one comment fetched here has the
      // same shape as each comment in a page.
      String join = String.format(Locale.US, "%s", FeedPost.FeedPostFields.feedPostFields());
      params.putString("fields", join);
      result.setParameters(params);

      return result;
   }

   @Override
   protected TaskResult parseResponse(GraphResponse r) throws ParseException, JSONException {
      JSONObject data = r.getJSONObject();

      // The whole response object is the comment, unlike the list requests, which read a "data"
      // array.
      FeedPost comment = new FeedPost(data);

      TaskResult result = new TaskResult(-1);
      result.setFbResults(comment);

      return result;
   }

   @Override
   public List<Pair<String, String>> describe() {
      List<Pair<String, String>> result = super.describe();

      String prefix = this.getClass().getSimpleName();
      // Adds one pair holding the requested id, keyed ".Id" after the runtime class's simple name.
      result.add(new Pair<String, String>(prefix + ".Id", objectId));

      return result;
   }
}
