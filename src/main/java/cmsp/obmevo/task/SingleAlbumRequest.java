/*
 * Fetches one album by id, with its album fields plus like and comment summaries capped by the
 * given limits. It parses the album through AlbumListTask's parseAlbums as if it were a one-item
 * page. The constructor gives the limits both to AlbumListTask and to local fields. createRequest
 * reads them back from the parent, while parseResponse and describe use the local copies, so the
 * two sets need to match.
 */
package cmsp.obmevo.task;

import android.os.Bundle;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.graph.Comment;
import cmsp.obmevo.graph.Album;
import cmsp.obmevo.graph.Like;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util.Pair;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleAlbumRequest extends AlbumListTask {
   private int likeLimit;
   private int commentLimit;
   private String albumId;

   public SingleAlbumRequest(String albumId, int likeLimit, int commentLimit) {
      // The first argument is the resource id of an integer resource, not the value it holds.
      super(R.integer.GET_SINGLE_ALBUM, likeLimit, commentLimit);
      this.likeLimit = likeLimit;
      this.commentLimit = commentLimit;
      this.albumId = albumId;
   }

   public String getId() {
      return albumId;
   }

   @Override
   public int getLikeLimit() {
      return likeLimit;
   }

   @Override
   public int getCommentLimit() {
      return commentLimit;
   }

   @Override
   protected GraphRequest createRequest() {
      GraphRequest result = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + albumId);

      // Starts from the parent's parameters; setting "fields" below replaces any "fields" value
      // the parent had put there.
      Bundle params = super.buildParams();

      // The query is three comma-joined parts: the album fields, a likes summary capped at the
      // parent's like limit, and a comments summary capped at the parent's comment limit.
      String query = String.format(Locale.US, "%s,%s,%s", Album.AlbumFields.albumFields(), Like.LikeQueries.likesSummaryQuery(super.getLikeLimit()),
                                   Comment.CommentQueries.commentsSummaryQuery(super.getCommentLimit()));
      params.putString("fields", query);

      result.setParameters(params);

      return result;
   }

   @Override
   protected TaskResult parseResponse(GraphResponse r) throws DatabaseException, ParseException, JSONException {
      JSONObject data = r.getJSONObject();
      // The single album object is wrapped in a one-element list so parseAlbums can treat it like a
      // page of items.
      List<JSONObject> dataList = new ArrayList<JSONObject>();
      dataList.add(data);

      // parseAlbums receives the local limits and this task, along with the one-element list.
      TaskResult result = super.parseAlbums(dataList, likeLimit, commentLimit, this);

      return result;
   }

   @Override
   public List<Pair<String, String>> describe() {
      List<Pair<String, String>> result = super.describe();

      String prefix = this.getClass().getSimpleName();
      // Adds three pairs, for the album id and both limits, keyed with the runtime class's simple
      // name.
      result.add(new Pair<String, String>(prefix + ".Id", albumId));
      result.add(new Pair<String, String>(prefix + ".LikeLimit", likeLimit + ""));
      result.add(new Pair<String, String>(prefix + ".CommentLimit", commentLimit + ""));

      return result;
   }
}
