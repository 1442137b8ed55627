package cmsp.obmevo.graph;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedPost extends Comment implements Post {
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
    
    /**
     * Comment reads id, created_time and from. The shared PostData parsers then fill the post
     * fields, reporting missing ones and defaulting to "", null or 0.
     */
    public FeedPost(JSONObject itemJsonObject) throws ParseException, JSONException {
        super(itemJsonObject);
        this.message = PostData.parseMessage(itemJsonObject);
        this.attachment = PostData.parseAttachment(itemJsonObject);
        this.likeCount = PostData.parseLikeCount(itemJsonObject);
        this.commentCount = PostData.parseCommentCount(itemJsonObject);
    }
    
    public static class FeedPostFields extends CommentQueries {
        public static String feedPostFields() {
            // commentFields comes first, followed by the keys the PostData parsers read.
            return String.format("%s,%s,%s,%s",
                    CommentQueries.commentFields(),
                    "message",
                    "like_count",
                    "comment_count");
        }
    }
}
