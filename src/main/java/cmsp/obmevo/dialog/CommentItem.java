/*
 * Holds one comment's identity (id, creation time, and the author id that goes to UserItem) along
 * with display content copied from a Post, and writes it all out as JSON text. The three-value
 * constructor sets only the identity, so message and image stay null and both counts stay zero
 * until bindFrom runs. The FeedPost constructor sets identity and content in one step.
 */
package cmsp.obmevo.dialog;

import cmsp.obmevo.graph.FeedPost;
import cmsp.obmevo.graph.Image;
import cmsp.obmevo.graph.Post;

import org.json.JSONObject;

public class CommentItem extends UserItem {
   public CommentItem(String commentId, long createTime, String fromId) {
      super(fromId);
      this.setIdentity(commentId, createTime);
   }

   public CommentItem(FeedPost post) {
      super(post.getFromId());
      setIdentity(post.getCommentId(), post.getCreatedTime());
      // A FeedPost is accepted here as a Post, so its message, attachment and counts are copied
      // the same way any Post's are.
      bindFrom(post);
   }

   private String commentId;
   private long createTime;

   private void setIdentity(String commentId, long createTime) {
      this.commentId = commentId;
      this.createTime = createTime;
   }

   private String message = null;
   private Image image = null;
   private int likeCount = 0;
   private int commentCount = 0;

   /**
    * Overwrites all four content fields on each call, so binding a second post replaces the first
    * one's values instead of merging them.
    */
   public void bindFrom(Post post) {
      this.message = post.getMessage();
      this.image = post.getAttachment();
      this.likeCount = post.getLikeCount();
      this.commentCount = post.getCommentCount();
   }

   public String getCommentId() {
      return commentId;
   }

   public long getCreateTime() {
      return createTime;
   }

   public String getMessage() {
      return message;
   }

   public Image getImage() {
      return image;
   }

   public int getLikeCount() {
      return likeCount;
   }

   public int getCommentCount() {
      return commentCount;
   }

   @Override
   public String toString() {
      String result = null;
      try {
         JSONObject data = super.toJson();
         data.put("comment_id", commentId);
         data.put("create_time", createTime);
         // A null message leaves the key out entirely, because org.json's put with a null value
         // removes the key.
         data.put("message", message);
         // The image is nested as a JSON string rather than an object, and a missing image becomes
         // the literal text "null", not JSON null.
         data.put("image", (image == null) ? "null" : image.toJson().toString());
         data.put("like_count", likeCount);
         data.put("comment_count", commentCount);

         result = data.toString();
      } catch (Exception e) {
         result = super.toString();
      }
      return result;
   }
}
