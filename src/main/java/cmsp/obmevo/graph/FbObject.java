/*
 * Holds what every synced object shares: its id, its creation and update times in epoch seconds,
 * its like and comment totals, whether each list is fully fetched, and the newest comment time. A
 * caller builds it from item JSON and then calls one of two pairs of save methods. The
 * four-argument saveLikes and saveComments store the inline first page of items through the
 * database DAOs and collect author ids. The two-argument forms only compare totals against stored
 * ItemStats. toObjectRef then turns the updated counts and the stored stats into a paging request
 * for the items still missing, or null when nothing is left.
 */
package cmsp.obmevo.graph;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.exception.FbDataException;
import cmsp.obmevo.task.ObjectRef;
import cmsp.obmevo.dao.ItemStats;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util2.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbObject {
    private String objectId;
    public String getId() {
        return objectId;
    }
    
    private long createdTime;
    public long getCreatedTime() {
        return createdTime;
    }
    private long updatedTime;
    public long getUpdatedTime() {
        return updatedTime;
    }
    
    private int likesCount;
    public int getLikeCount() {
        return likesCount;
    }
    
    public void setLikeCount(int likesCount) {
        this.likesCount = likesCount;
    }
    
    private int commentsCount;
    public int getCommentCount() {
        return commentsCount;
    }
    
    public void setCommentCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }
    
    /**
     * Starts false and changes only through setLikesDone; the two-argument saveLikes can leave it
     * untouched.
     */
    private boolean likesDone;
    public boolean isLikeFull() {
        return likesDone;
    }
    
    public void setLikesDone(boolean likesDone) {
        this.likesDone = likesDone;
    }
    
    private boolean commentsDone;
    public boolean isCommentFull() {
        return commentsDone;
    }
    
    public void setCommentsDone(boolean commentsDone) {
        this.commentsDone = commentsDone;
    }
    
    public static class FbObjectQuery {
    }

    /**
     * Long.MIN_VALUE means no comment time has been seen; saveComments writes it back to this
     * value when it finds no usable summary.
     */
    private long latestCommentTime = Long.MIN_VALUE;
    public long getCommentTime() {
        return latestCommentTime;
    }
    
    public void setLatestCommentTime(long latestCommentTime) {
        this.latestCommentTime = latestCommentTime;
    }
    
    /**
     * The id is required and throws when absent; each timestamp that is missing or null becomes -1
     * and is reported with the item JSON attached as an extra entry.
     */
    public FbObject(JSONObject itemJsonObject) throws ParseException, JSONException {
        this.objectId = itemJsonObject.getString("id");
        if((itemJsonObject.has("created_time")) && (!itemJsonObject.isNull("created_time")))
            this.createdTime = DateUtils.toEpochSeconds(
                    DateUtils.parseDate(itemJsonObject.getString("created_time"), "yyyy-MM-dd'T'HH:mm:sszzzz"));
        else {
            this.createdTime = -1;
            ErrorReporter.getInstance().report(new FbDataException("created_time not found"), 
                    CrashReporter.createExtraEntry(itemJsonObject.toString()));
        }
        if(itemJsonObject.has("updated_time") && (!itemJsonObject.isNull("updated_time")))
            this.updatedTime = DateUtils.toEpochSeconds(
                    DateUtils.parseDate(itemJsonObject.getString("updated_time"), "yyyy-MM-dd'T'HH:mm:sszzzz"));
        else {
            this.updatedTime = -1;
            ErrorReporter.getInstance().report(new FbDataException("updated_time not found"), 
                    CrashReporter.createExtraEntry(itemJsonObject.toString()));
        }
    }
    
    /**
     * Reads likes.summary.total_count into likeCount and, when it is non-zero, the likes.data
     * page, saving each like against this object's id and adding unseen liker ids to userIds. Any
     * missing level marks likes done. A non-zero total without a data array throws JSONException.
     */
    public void saveLikes(JSONObject itemJsonObject, 
            int itemLimitCount,
            ItemStats dbItemStats, 
            List<String> userIds) 
            throws DatabaseException, JSONException {
        if(itemJsonObject.has("likes")) {
            JSONObject likesJsonObject = itemJsonObject.getJSONObject("likes");
            if(likesJsonObject.has("summary")) {
                JSONObject summaryJsonObject = likesJsonObject.getJSONObject("summary");
                if(summaryJsonObject.has("total_count")) {
                    int likeCount = summaryJsonObject.getInt("total_count");
                    setLikeCount(likeCount);
                    
                    if(likeCount != 0) {
                        JSONArray likeArrayJson = likesJsonObject.getJSONArray("data");
                        List<Like> likes = new ArrayList<Like>();
                        for(int i = 0; i < likeArrayJson.length(); ++i) {
                            Like like = new Like(likeArrayJson.getJSONObject(i));
                            likes.add(like);
                            // userIds is the caller's list, grown in place; contains keeps each id
                            // once but scans the whole list for every like.
                            if(!userIds.contains(like.getLikeId()))
                                userIds.add(like.getLikeId());
                        }
                        
                        if(likes.size() != 0)
                            ErrorReporter.getInstance().getDatabase().likeDao().save(likes, getId());
                        
                        // With no stored stats, the page completes the list when the total fits
                        // the limit or the page came back short: limit 25, total 40 and 25 items
                        // gives false, while total 40 and 10 items gives true.
                        if(dbItemStats == null)
                            setLikesDone((likeCount <= itemLimitCount) || (likeArrayJson.length() < itemLimitCount) ? true : false);
                        else if(likeCount > dbItemStats.likeCount()) {
                                // Reached only when the total grew past the stored like count;
                                // otherwise the else below marks likes done whatever this page
                                // holds.
                                setLikesDone((likeCount <= itemLimitCount) || (likeArrayJson.length() < itemLimitCount) ? true : false);
                            }
                            else
                                setLikesDone(true);
                    }
                    else
                        setLikesDone(true);
                }
                else
                    setLikesDone(true);
            }
            else
                setLikesDone(true);
        }
        else
            setLikesDone(true);
    }
    
    /**
     * Same flow as saveLikes, for comments, but it also tracks the newest comment time. Missing
     * summary levels also mark likes done.
     */
    public void saveComments(JSONObject itemJsonObject, 
            int itemLimitCount,
            ItemStats dbItemStats,
            List<String> userIds)
            throws DatabaseException, ParseException, JSONException {
        if(itemJsonObject.has("comments")) {
            JSONObject commentsJsonObject = itemJsonObject.getJSONObject("comments");
            if(commentsJsonObject.has("summary")) {
                JSONObject summaryJsonObject = commentsJsonObject.getJSONObject("summary");
                if(summaryJsonObject.has("total_count")) {
                    int commentCount = summaryJsonObject.getInt("total_count");
                    setCommentCount(commentCount);
 
                    // The local maximum starts at Long.MIN_VALUE so any parsed time, even -1,
                    // replaces it; with no comments it is written back unchanged below.
                    long latestCommentTime = Long.MIN_VALUE;
                    if(commentCount != 0) {
                        JSONArray commentArrayJson = commentsJsonObject.getJSONArray("data");
                        List<Comment> comments = new ArrayList<Comment>();
                        for(int i = 0; i < commentArrayJson.length(); ++i) {
                            Comment comment = new Comment(commentArrayJson.getJSONObject(i));
                            comments.add(comment);
                            if(comment.getCreatedTime() > latestCommentTime)
                                latestCommentTime = comment.getCreatedTime();
                            // A missing author yields a null id, which is added to userIds at most
                            // once.
                            if(!userIds.contains(comment.getFromId()))
                                userIds.add(comment.getFromId());
                        }
                        
                        if(comments.size() != 0)
                            ErrorReporter.getInstance().getDatabase().commentDao().save(comments, getId());

                        // Same completeness rule as saveLikes: total 40, limit 25 and 25 items
                        // gives false, which leaves comments to be paged.
                        if(dbItemStats == null)
                            setCommentsDone((commentCount <= itemLimitCount) || (commentArrayJson.length() < itemLimitCount) ? true : false);
                        else if(commentCount > dbItemStats.commentCount())
                                setCommentsDone((commentCount <= itemLimitCount) || (commentArrayJson.length() < itemLimitCount) ? true : false);
                            else
                                setCommentsDone(true);
                    }
                    else
                        setCommentsDone(true);
                    
                    // Runs for zero and non-zero totals alike, so an object with no comments ends
                    // with Long.MIN_VALUE.
                    setLatestCommentTime(latestCommentTime);
                }
                else {
                    setCommentsDone(true);
                    setLatestCommentTime(Long.MIN_VALUE);
                    setLikesDone(true);
                }
            }
            else {
                setCommentsDone(true);
                setLatestCommentTime(Long.MIN_VALUE);
                setLikesDone(true);
            }
        }
        else {
            setCommentsDone(true);
            setLatestCommentTime(Long.MIN_VALUE);
            setLikesDone(true);
        }
    }
    
    /**
     * Reads only likes.summary.total_count, for responses fetched with a zero item limit. Likes
     * are marked done only when the total equals the stored count; a different total leaves the
     * flag as it was. dbItemStats must be non-null once total_count is present.
     */
    public void saveLikes(JSONObject itemJsonObject,
            ItemStats dbItemStats) throws JSONException {
        if(itemJsonObject.has("likes")) {
            JSONObject likesJsonObject = itemJsonObject.getJSONObject("likes");
            if(likesJsonObject.has("summary")) {
                JSONObject summaryJsonObject = likesJsonObject.getJSONObject("summary");
                if(summaryJsonObject.has("total_count")) {
                    int likeCount = summaryJsonObject.getInt("total_count");
                    setLikeCount(likeCount);
                    // A total of 30 against a stored 25 leaves likesDone unchanged, and
                    // toObjectRef then pages from offset 25.
                    if(likeCount == dbItemStats.likeCount()) {
                        setLikesDone(true);
                    }
                }
                else
                    setLikesDone(true);
            }
            else
                setLikesDone(true);
        }
        else
            setLikesDone(true);
    }
    
    /**
     * Mirror of the two-argument saveLikes for comments. dbItemStats must be non-null once total_count is
     * present.
     */
    public void saveComments(JSONObject itemJsonObject,
            ItemStats dbItemStats) throws JSONException {
        if(itemJsonObject.has("comments")) {
            JSONObject commentsJsonObject = itemJsonObject.getJSONObject("comments");
            if(commentsJsonObject.has("summary")) {
                JSONObject summaryJsonObject = commentsJsonObject.getJSONObject("summary");
                if(summaryJsonObject.has("total_count")) {
                    int commentCount = summaryJsonObject.getInt("total_count");
                    setCommentCount(commentCount);
                    if(commentCount == dbItemStats.commentCount())
                        setCommentsDone(true);
                }
                else
                    setCommentsDone(true);
            }
            else
                setCommentsDone(true);
        }
        else
            setCommentsDone(true);
    }
    
    // Paging types: 3 = comments, 2 = likes, 1 = photo
    public ObjectRef toObjectRef(ItemStats dbItemStats) {
        // after stays -1 unless stored stats supply an offset, and count stays -1 only in the
        // photo case.
        int after = -1;
        int count = -1;
        int pagingType = -1;
        // Nothing stored yet: page comments first, otherwise likes, over the full total; a photo
        // with neither is reported as new.
        if(dbItemStats == null) {
            if(getCommentCount() != 0) {
                count = getCommentCount(); 
                pagingType = 3;
            }
            else if(getLikeCount() != 0) { 
                count = getLikeCount();
                pagingType = 2;
            }
            else if(this instanceof Photo) {
                pagingType = 1;
            }
        }
        else {
            // Comments take precedence: 10 stored comments and a total of 30 give after 10, count
            // 30 and type 3, even when likes also grew.
            if(getCommentCount() > dbItemStats.commentCount()) {
                after = dbItemStats.commentCount();
                count = getCommentCount(); 
                pagingType = 3;
            }
            else if(getLikeCount() > dbItemStats.likeCount()) {
                after = dbItemStats.likeCount();
                count = getLikeCount();
                pagingType = 2;
            }
        }
        
        // Only counts decide, not the done flags. Existing stats with no growth, or a new
        // non-photo object with no likes or comments, give null. The first argument is 2 for an
        // Album and 3 for any other object.
        if(pagingType != -1)
            return new ObjectRef(this instanceof Album ? 2 : 3, getId(), pagingType, after, count);
        else 
            return null;
    }
}
