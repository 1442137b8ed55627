/*
 * Fetches the current user's profile from the Graph API "/me" node, asking for the full User field
 * list with the current access token. createRequest builds the call and parseResponse wraps the
 * reply's JSON in a single User inside a TaskResult. describe adds nothing to what the parent
 * reports.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.graph.User;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MeRequest extends FacebookTask {
   public MeRequest() {
      super();
   }

   @Override
   protected GraphRequest createRequest() {
      GraphRequest result = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me");

      Bundle params = new Bundle();
      // Formatting with "%s" only turns the field list into its string form.
      String join = String.format(Locale.US, "%s", User.UserFields.fullFields());
      params.putString("fields", join);
      result.setParameters(params);

      return result;
   }

   @Override
   protected TaskResult parseResponse(GraphResponse r) {
      JSONObject data = r.getJSONObject();

      // The whole response object is treated as the user; there is no "data" wrapper to unpack.
      User user = new User(data);

      TaskResult result = new TaskResult(1);
      result.setFbResults(user);

      return result;
   }

   @Override
   public List<Pair<String, String>> describe() {
      return super.describe();
   }
}
