/*
 * Holds one Photo row and converts between a cursor, a graph photo and ContentValues for insert
 * and update. When built from a graph photo it picks two image URLs from the graph's image list:
 * the full image source and a smaller icon. Stored rows are refreshed through hasChanges,
 * updateFrom and updateStats, which touch only the name and stats, while both image sources are
 * written only on insert. Booleans are stored as integers and read back with a nonzero test.
 */
package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.obmevo.graph.Image;
import cmsp.sdk.database.DbRow;
import cmsp.sdk.util2.ScreenUtils;

public class Photo implements ItemStats, ItemDetails, ItemTimes, DbRow {

  /**
   * The smallest icon edge in pixels: 96 density-independent pixels converted for this screen and
   * rounded, computed once for each instance.
   */
  private int thumbnailSize = ScreenUtils.dpToPxRounded(96);

  private String id;
  private String name;
  private long createdTime;
  private long updatedTime;
  private String albumId;
  private String fromUserId;
  private String imageSource;
  private int likeCount;
  private int commentCount;
  private boolean likeIsFull;
  private boolean commentIsFull;
  private long commentTime;
  private int invalid;
  private String iconSource;

  /**
   * For example, photoQualifiedName("AlbumId") returns "Photo.AlbumId".
   */
  public static String photoQualifiedName(String field) {
    return String.format("%s.%s", "Photo", field);
  }

  /**
   * Run by ObmeVoDatabase right after the Photo table is created, for lookups by album and by
   * uploader.
   */
  protected static final String[] indexSql = new String[] {
      "create index IX_Photo_AlbumId on Photo ( AlbumId )",
      "create index IX_Photo_FromUserId on Photo ( FromUserId )"
  };

  /**
   * The cursor must sit on a row whose result includes every column read here; any nonzero flag
   * reads as true.
   */
  protected Photo(Cursor cursor) {
    id = cursor.getString(cursor.getColumnIndex("_Id"));
    name = cursor.getString(cursor.getColumnIndex("Name"));
    createdTime = cursor.getLong(cursor.getColumnIndex("CreatedTime"));
    updatedTime = cursor.getLong(cursor.getColumnIndex("UpdatedTime"));
    albumId = cursor.getString(cursor.getColumnIndex("AlbumId"));
    fromUserId = cursor.getString(cursor.getColumnIndex("FromUserId"));
    imageSource = cursor.getString(cursor.getColumnIndex("ImageSource"));
    likeCount = cursor.getInt(cursor.getColumnIndex("LikeCount"));
    commentCount = cursor.getInt(cursor.getColumnIndex("CommentCount"));
    likeIsFull = cursor.getInt(cursor.getColumnIndex("LikeIsFull")) != 0;
    commentIsFull = cursor.getInt(cursor.getColumnIndex("CommentIsFull")) != 0;
    commentTime = cursor.getLong(cursor.getColumnIndex("CommentTime"));
    invalid = cursor.getInt(cursor.getColumnIndex("Invalid"));
    iconSource = cursor.getString(cursor.getColumnIndex("IconSource"));
  }

  /**
   * With an empty image list, both sources stay null. Invalid always starts at 0 for a photo built
   * from the graph.
   */
  protected Photo(cmsp.obmevo.graph.Photo graph) {
    id = graph.getId();
    name = graph.getName();
    createdTime = graph.getCreatedTime();
    updatedTime = graph.getUpdatedTime();
    albumId = graph.getAlbumId();
    fromUserId = graph.getFromId();
    if (graph.getImages().size() != 0) {
      // icon: first image at least thumbnail-sized, else the last image
      iconSource = null;
      int size = graph.getImages().size();
      // Takes the first image, in list order, whose width and height both reach thumbnailSize. For
      // example, with thumbnailSize 192 and images of 130x130, 320x240 and 720x540, the icon is
      // the 320x240 source.
      for (int i = 0; i < size; i++) {
        Image image = (Image) graph.getImages().get(i);
        if (image.getWidth() >= thumbnailSize && image.getHeight() >= thumbnailSize) {
          iconSource = image.getSource();
          break;
        }
      }
      // If no image is large enough, the icon falls back to the last image.
      if (iconSource == null)
        iconSource = ((Image) graph.getImages().get(size - 1)).getSource();
      // Within this branch the full image source is always the last image in the list.
      imageSource = ((Image) graph.getImages().get(size - 1)).getSource();
    }
    likeCount = graph.getLikeCount();
    commentCount = graph.getCommentCount();
    likeIsFull = graph.isLikeFull();
    commentIsFull = graph.isCommentFull();
    commentTime = graph.getCommentTime();
    invalid = 0;
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  @Override
  public long createdTime() {
    return createdTime;
  }

  @Override
  public long updatedTime() {
    return updatedTime;
  }

  public String getAlbumId() {
    return albumId;
  }

  public String getImageSource() {
    return imageSource;
  }

  @Override
  public int likeCount() {
    return likeCount;
  }

  @Override
  public int commentCount() {
    return commentCount;
  }

  @Override
  public void setCommentTime(long commentTime) {
    this.commentTime = commentTime;
  }

  @Override
  public long commentTime() {
    return commentTime;
  }

  public String getIconSource() {
    return iconSource;
  }

  /**
   * Refreshes the stats and the name only; album, uploader and image sources keep their stored
   * values.
   */
  public void updateFrom(cmsp.obmevo.graph.Photo graph) {
    updateStats(graph);
    name = graph.getName();
  }

  /**
   * Accepts any tagged entity and copies only the fields such entities share.
   */
  public void updateStats(cmsp.obmevo.graph.TaggedEntity graph) {
    updatedTime = graph.getUpdatedTime();
    likeCount = graph.getLikeCount();
    commentCount = graph.getCommentCount();
    likeIsFull = graph.isLikeFull();
    commentIsFull = graph.isCommentFull();
    commentTime = graph.getCommentTime();
  }

  @Override
  public String getTableName() {
    return "Photo";
  }

  @Override
  public int getTableCode() {
    return 3;
  }

  @Override
  public ContentValues getInsertValues() {
    // Insert adds the id, created time and both image sources to the update set, so an update
    // never rewrites those four columns.
    ContentValues values = getUpdateValues();
    values.put("_Id", id);
    values.put("CreatedTime", createdTime);
    values.put("ImageSource", imageSource);
    values.put("IconSource", iconSource);
    return values;
  }

  @Override
  public ContentValues getUpdateValues() {
    ContentValues values = new ContentValues();
    values.put("Name", name);
    values.put("UpdatedTime", updatedTime);
    values.put("AlbumId", albumId);
    values.put("FromUserId", fromUserId);
    values.put("LikeCount", likeCount);
    values.put("CommentCount", commentCount);
    values.put("LikeIsFull", likeIsFull);
    values.put("CommentIsFull", commentIsFull);
    values.put("CommentTime", commentTime);
    // Written on every update; rows built from the graph carry 0.
    values.put("Invalid", invalid);
    return values;
  }

  @Override
  public String getWhereClause() {
    return "_Id=?";
  }

  @Override
  public String[] getWhereArgs() {
    return new String[] { id };
  }

  /**
   * A null name, album id or sender id in the graph counts as no change, while counts, flags and
   * all three times must match exactly. Image sources are not compared. Example: a graph name of
   * null with every other field equal returns false.
   */
  public boolean hasChanges(cmsp.obmevo.graph.Photo graph) {
    return (graph.getName() != null && !graph.getName().equals(name)) ||
        graph.getUpdatedTime() != updatedTime ||
        (graph.getAlbumId() != null &&
            (albumId == null || !graph.getAlbumId().equals(albumId))) ||
        (graph.getFromId() != null &&
            (fromUserId == null || !graph.getFromId().equals(fromUserId))) ||
        graph.getLikeCount() != likeCount ||
        graph.getCommentCount() != commentCount ||
        graph.isLikeFull() != likeIsFull ||
        graph.isCommentFull() != commentIsFull ||
        graph.getCommentTime() != commentTime ||
        graph.getCreatedTime() != createdTime;
  }

  /**
   * Compares only the stat fields plus createdTime, for callers that hold a tagged entity rather
   * than a full graph photo.
   */
  public boolean hasStatChanges(cmsp.obmevo.graph.TaggedEntity graph) {
    return graph.getUpdatedTime() != updatedTime ||
        graph.getLikeCount() != likeCount ||
        graph.getCommentCount() != commentCount ||
        graph.isLikeFull() != likeIsFull ||
        graph.isCommentFull() != commentIsFull ||
        graph.getCommentTime() != commentTime ||
        graph.getCreatedTime() != createdTime;
  }

  @Override
  public String toString() {
    // Builds one name:value pair per line, with no newline after the last field.
    String str = "_Id:" + id + "\n";
    str += "Name:" + name + "\n";
    str += "CreatedTime:" + createdTime + "\n";
    str += "UpdatedTime:" + updatedTime + "\n";
    str += "AlbumId:" + albumId + "\n";
    str += "FromUserId:" + fromUserId + "\n";
    str += "ImageSource:" + imageSource + "\n";
    str += "IconSource:" + iconSource + "\n";
    str += "LikeCount:" + likeCount + "\n";
    str += "CommentCount:" + commentCount + "\n";
    str += "LikeIsFull:" + likeIsFull + "\n";
    str += "CommentIsFull:" + commentIsFull + "\n";
    str += "CommentTime:" + commentTime + "\n";
    str += "Invalid:" + invalid;
    return str;
  }

}
