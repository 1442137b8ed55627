/*
 * Parses a post into its id, message, attached image and like and comment totals, implementing
 * Post. The protected static parsers are shared with FeedPost, which runs them after its own
 * Comment parsing. Each parser returns a default ("", null or 0) when its key is missing or null
 * and reports the gap with the post JSON. The one exception is an absent attachment, which yields
 * null without a report. PostFields lists the keys the constructor reads.
 */
package cmsp.obmevo.graph;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.exception.FbDataException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostData implements Post {
    private String postId;
    public String getPostId() {
        return postId;
    }
    
    private String message;
    @Override
    public String getMessage() {
        return message;
    }
    
    private Image attachment;
    @Override
    public Image getAttachment() {
        return attachment;
    }
    
    private int likeCount;
    @Override
    public int getLikeCount() {
        return likeCount;
    }
    
    private int commentCount;
    @Override
    public int getCommentCount() {
        return commentCount;
    }
    
    public PostData(JSONObject itemJsonObject) throws JSONException {
        // Only the id is mandatory; its absence throws JSONException before any other field is
        // parsed.
        this.postId = itemJsonObject.getString("id");
        this.message = parseMessage(itemJsonObject);
        this.attachment = parseAttachment(itemJsonObject);
        this.likeCount = parseLikeCount(itemJsonObject);
        this.commentCount = parseCommentCount(itemJsonObject);
    }
    
    protected static String parseMessage(JSONObject postJsonObject) throws JSONException {
        String message = "";
        if(postJsonObject.has("message") && (!postJsonObject.isNull("message")))
            message = postJsonObject.getString("message");
        else
            ErrorReporter.getInstance().report(new FbDataException("message not found:" + postJsonObject.toString()));

        return message;
    }
    
    protected static Image parseAttachment(JSONObject postJsonObject) throws JSONException {
        Image image = null;
        // The image sits three levels deep, at attachment.media.image; a missing attachment is
        // normal, but an attachment lacking media or image is reported.
        if(postJsonObject.has("attachment") && (!postJsonObject.isNull("attachment"))) {
            JSONObject attachmentJsonObject = postJsonObject.getJSONObject("attachment");
            if(attachmentJsonObject.has("media") && (!attachmentJsonObject.isNull("media"))) {
                JSONObject mediaJsonObject = attachmentJsonObject.getJSONObject("media");
                // An image object without source, src, width or height still yields an Image, and
                // Image reports those gaps itself.
                if(mediaJsonObject.has("image") && (!mediaJsonObject.isNull("image")))
                    image = new Image(mediaJsonObject.getJSONObject("image"));
                else
                    ErrorReporter.getInstance().report(new FbDataException("image not found:" +  postJsonObject.toString()));
            }
            else
                ErrorReporter.getInstance().report(new FbDataException("media not found:" + postJsonObject.toString()));
        }
        return image;
    }
    
    protected static int parseLikeCount(JSONObject postJsonObject) throws JSONException {
        int likeCount = 0;
        // A like_count that is present but not numeric throws JSONException rather than defaulting
        // to 0.
        if(postJsonObject.has("like_count") && (!postJsonObject.isNull("like_count")))
            likeCount = postJsonObject.getInt("like_count");
        else
            ErrorReporter.getInstance().report(new FbDataException("like_count not found:" + postJsonObject.toString()));
         return likeCount; 
    }
    
    protected static int parseCommentCount(JSONObject postJsonObject) throws JSONException {
        int commentCount = 0;
        if(postJsonObject.has("comment_count") && (!postJsonObject.isNull("comment_count")))
            commentCount = postJsonObject.getInt("comment_count");
        else
            ErrorReporter.getInstance().report(new FbDataException("comment_count not found:" + postJsonObject.toString()));
        return commentCount;
    }
    
    public static class PostFields {
        /**
         * Gives "id,attachment,message,like_count,comment_count"; attachment is requested whole,
         * and parseAttachment looks inside it for media.image.
         */
        public static String postFields() {
            return String.format("%s,%s,%s,%s,%s",
                    "id",
                    "attachment",
                    "message",
                    "like_count",
                    "comment_count");
        }
    }
}
