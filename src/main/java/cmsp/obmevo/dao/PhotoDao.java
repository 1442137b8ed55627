package cmsp.obmevo.dao;

import android.database.Cursor;

import cmsp.obmevo.graph.TaggedEntity;
import cmsp.sdk.database.DbRow;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The DAO class for table Photo
 *
 */
public class PhotoDao {

    private ObmeVoDatabase database = null;

    protected PhotoDao(ObmeVoDatabase database) {
        this.database = database;
    }

    /**
     * Find a photo by ID.
     *
     * @param photoId the photo ID.
     * @return the Photo, null is returned if the ID doesn't exist.
     */
    public Photo findById(String photoId) {
        return (Photo) database.findById(3, photoId);
    }

    /**
     * Matches graph photos to stored rows by ID. Unknown IDs become inserts, and stored photos
     * with differences become updates. Unchanged photos are skipped. Changes are returned in input
     * order.
     */
    public List<PendingChange> saveAll(List<cmsp.obmevo.graph.Photo> photos)
            throws DatabaseException {
        List<PendingChange> changes = new ArrayList<PendingChange>();

        List<DbRow> insertStack = new ArrayList<DbRow>();
        List<DbRow> updateStack = new ArrayList<DbRow>();

        Photo photo;
        // Every lookup runs before any write, so an ID that appears twice in the input is queued
        // twice.
        for (cmsp.obmevo.graph.Photo graphPhoto : photos) {
            photo = findById(graphPhoto.getId());
            if (photo == null) {
                photo = new Photo(graphPhoto);
                insertStack.add(photo);
                changes.add(new PendingChange(photo.getId(),
                        PendingChange.ChangeAction.AddNew, photo));
            } else if (photo.hasChanges(graphPhoto)) {
                photo.updateFrom(graphPhoto);
                updateStack.add(photo);
                changes.add(new PendingChange(graphPhoto.getId(),
                        PendingChange.ChangeAction.Update, photo));
            }
        }

        // Updates are written before inserts. A photo lands in only one of the two stacks, so the
        // batches never overlap.
        if (updateStack.size() > 0)
            database.updateAll(updateStack);

        if (insertStack.size() > 0)
            database.insertAll(insertStack, false);

        return changes;
    }

    /**
     * Update existing photos that have changed.
     *
     * @param photos the changed photos
     * @return list of changed photos.
     * @throws cmsp.sdk.exception.DatabaseException
     */
    public List<PendingChange> saveTagged(List<TaggedEntity> photos)
            throws DatabaseException {
        List<PendingChange> changes = new ArrayList<PendingChange>();

        List<DbRow> updateStack = new ArrayList<DbRow>();

        Photo photo;
        for (TaggedEntity graphPhoto : photos) {
            photo = findById(graphPhoto.getId());
            // Only photos already stored are touched, and only their stats change. Unknown IDs are
            // ignored.
            if (photo != null && photo.hasStatChanges(graphPhoto)) {
                photo.updateStats(graphPhoto);
                updateStack.add(photo);
                changes.add(new PendingChange(graphPhoto.getId(),
                        PendingChange.ChangeAction.Update, photo));
            }
        }

        if (updateStack.size() > 0)
            database.updateAll(updateStack);

        return changes;
    }

    /**
     * Looks the photo up first, so an unknown id is a no-op.
     */
    public void remove(String photoId) {
        Photo photo = findById(photoId);
        if (photo != null)
            database.delete(photo);
    }

    /**
     * Mark a photo as invalid. The invalid photo is excluded from photo list.
     *
     * @param photoId the photo ID
     */
    public void markInvalid(String photoId) {
        // Sets the flag to 1. Queries skip the row only when called with includeInvalid or
        // includeType equal to 1, which filters on Invalid=0.
        database.updateInt("Photo", "_Id", photoId, "Invalid", 1);
    }

    /**
     * Once set, the photo leaves listForComments, which only selects rows whose
     * CommentIsFull equals 0.
     */
    public void markCommentsComplete(String photoId) {
        database.updateBoolean("Photo", "_Id", photoId, "CommentIsFull", true);
    }

    /**
     * Once set, the photo leaves listForLikes, which only selects rows whose LikeIsFull
     * equals 0.
     */
    public void markLikesComplete(String photoId) {
        database.updateBoolean("Photo", "_Id", photoId, "LikeIsFull", true);
    }

    /**
     * List photos with limit.
     *
     * @param listType       the list type
     * @param orderBy        the order by parameter.
     * @param offset         the offset
     * @param count          the photo count
     * @param includeInvalid 1 to list only valid photos
     * @return the photo list.
     */
    public List<Photo> getPhotos(int listType, String orderBy, int offset,
                                  int count, int includeInvalid) {
        String query = null;
        String[] selectionArgs = null;

        // listType 1 keeps photos that have an AlbumId. listType 2 keeps photos with at least one
        // tag, because the IS NOT NULL test on Tag._Id drops unmatched left join rows. Any other
        // value lists every photo.
        if (listType == 1) {
            query = String.format("select * from %s where %s IS NOT NULL",
                    "Photo", "AlbumId");
            // Only 1 adds the Invalid=0 filter. Any other value leaves selectionArgs null, which
            // fits a query with no placeholders.
            if (includeInvalid == 1) {
                query = query + " and Invalid=?";
                selectionArgs = new String[]{"0"};
            }
        } else if (listType == 2) {
            // DISTINCT stops a photo with several tags from appearing once per tag.
            query = String
                    .format("select DISTINCT %s.* from %s left join %s on %s=%s where %s IS NOT NULL",
                            "Photo", "Photo", "Tag",
                            Photo.photoQualifiedName("_Id"),
                            Tag.tagQualifiedName("ObjectId"),
                            Tag.tagQualifiedName("_Id"));
            if (includeInvalid == 1) {
                // Qualified to keep the column bound to Photo in the joined query.
                query = query + " and "
                        + Photo.photoQualifiedName("Invalid") + "=?";
                selectionArgs = new String[]{"0"};
            }
        } else {
            query = String.format("select * from %s", "Photo");
            if (includeInvalid == 1) {
                query = query + " where Invalid=?";
                selectionArgs = new String[]{"0"};
            }
        }

        // orderBy is appended as raw SQL. When it is null, no ordering is applied.
        if (orderBy != null)
            query = query + " order by " + orderBy;

        // SQLite reads this as offset then count: offset 20, count 10 gives result rows 21 to 30.
        query = query + " limit " + offset + "," + count;

        return queryPhotos(query, selectionArgs);
    }

    /**
     * List photos of a album.
     *
     * @param albumId        the album ID.
     * @param orderBy        the order by parameter.
     * @param offset         the offset
     * @param count          the photo count
     * @param includeInvalid 1 to list only valid photos
     * @return the photo list.
     */
    public List<Photo> getAlbumPhotos(String albumId, String orderBy,
                                       int offset, int count, int includeInvalid) {
        String query = String.format("select * from %s where %s=?",
                "Photo", "AlbumId");
        String[] selectionArgs;
        if (includeInvalid == 1) {
            query = query + " and Invalid=?";
            // Arguments follow placeholder order: album ID first, then the Invalid value.
            selectionArgs = new String[]{albumId, "0"};
        } else {
            selectionArgs = new String[]{albumId};
        }

        if (orderBy != null)
            query = query + " order by " + orderBy;

        query = query + " limit " + offset + "," + count;

        return queryPhotos(query, selectionArgs);
    }

    /**
     * Get the first photo of an album.
     *
     * @param albumId        the album ID.
     * @param includeInvalid 1 to consider only valid photos
     * @return the photo, null if no photos are found.
     */
    public Photo findFirstInAlbum(String albumId, int includeInvalid) {
        String query = String.format("select * from %s where %s=?",
                "Photo", "AlbumId");
        String[] selectionArgs;
        if (includeInvalid == 1) {
            query = query + " and Invalid=?";
            selectionArgs = new String[]{albumId, "0"};
        } else {
            selectionArgs = new String[]{albumId};
        }

        // With no order by, SQLite decides which row comes first.
        query = query + " limit 0,1";

        return (Photo) database.queryRecord(3, query,
                selectionArgs);
    }

    /**
     * List photos tag a user.
     *
     * @param userId         the user ID.
     * @param orderBy        the order by parameter.
     * @param offset         the offset
     * @param count          the photo count
     * @param includeInvalid 1 to list only valid photos
     * @return the photo list.
     */
    public List<Photo> getTogetherPhotos(String userId, String orderBy,
                                        int offset, int count, int includeInvalid) {
        // The subquery collects the photo IDs the user is tagged in, so each photo matches once
        // however many tags it has.
        String query = String.format("select * from %s where %s in (select distinct %s from %s where %s=?)",
                "Photo", "_Id",
                "ObjectId", "Tag", "TagUserId");
        String[] selectionArgs;
        if (includeInvalid == 1) {
            query = query + " and Invalid=?";
            selectionArgs = new String[]{userId, "0"};
        } else {
            selectionArgs = new String[]{userId};
        }

        if (orderBy != null)
            query = query + " order by " + orderBy;

        query = query + " limit " + offset + "," + count;

        return queryPhotos(query, selectionArgs);
    }


    /**
     * List photos liked/commented by a user.
     *
     * @param userId         the user ID.
     * @param activityType   activity type, Like or Comment
     * @param orderBy        the order by parameter.
     * @param offset         the offset
     * @param count          the photo count
     * @param includeInvalid 1 to list only valid photos
     * @return the photo list.
     */
    public List<Photo> getUserPhotos(String userId, int activityType,
                                            String orderBy, int offset, int count, int includeInvalid) {
        String query = buildActivityQuery(activityType, orderBy, offset, count, includeInvalid);
        // Argument order must match the placeholders in buildActivityQuery: user ID first, then
        // the Invalid value.
        String[] selectionArgs = (includeInvalid == 1) ?
                new String[]{userId, "0"} : new String[]{userId};

        return queryPhotos(query, selectionArgs);
    }

    /**
     * activityType 2 selects the Comment table. Any other value selects Like.
     */
    private String buildActivityQuery(int activityType, String orderBy, int offset, int count, int includeInvalid) {
        String tableName = (activityType == 2) ?
                "Comment" : "Like";

        String photoId = (activityType == 2) ?
                Comment.commentQualifiedName("ObjectId") :
                Like.likeQualifiedName("ObjectId");


        String userId = (activityType == 2) ?
                Comment.commentQualifiedName("FromUserId") :
                Like.likeQualifiedName("FromUserId");

        // The where test on the activity table's user column discards unmatched join rows, so
        // photos without activity from that user never appear. DISTINCT collapses repeated likes
        // or comments on one photo.
        String query = String.format("select DISTINCT %s.* from %s left join %s on %s=%s where %s=?",
                "Photo", "Photo", tableName,
                Photo.photoQualifiedName("_Id"), photoId, userId);

        if (includeInvalid == 1)
            query += (" and " + Photo.photoQualifiedName("Invalid") + "=?");

        if (orderBy != null)
            query += (" order by " + orderBy);

        query += (" limit " + offset + "," + count);
        return query;
    }

    /**
     * Returns the zero-based position of curPhotoId, or -1. The position matches a listing page
     * only when the same listType, orderBy and includeInvalid are used. Here any listType other
     * than 1 takes the tagged-photo query.
     */
    public int getPhotoPosition(int listType, String orderBy, String curPhotoId,
                            int includeInvalid) {
        String query = null;
        String[] selectionArgs = null;
        if (listType == 1) {
            // Only the ID is selected, since findPhotoPosition compares column 0.
            query = String.format("select %s from %s where %s IS NOT NULL",
                    "_Id", "Photo", "AlbumId");
            if (includeInvalid == 1) {
                query = query + " and Invalid=?";
                selectionArgs = new String[]{"0"};
            }
        } else {
            query = String
                    .format("select DISTINCT %s from %s left join %s on %s=%s where %s IS NOT NULL",
                            Photo.photoQualifiedName("_Id"),
                            "Photo", "Tag",
                            Photo.photoQualifiedName("_Id"),
                            Tag.tagQualifiedName("ObjectId"),
                            Tag.tagQualifiedName("_Id"));
            if (includeInvalid == 1) {
                query = query + " and "
                        + Photo.photoQualifiedName("Invalid") + "=?";
                selectionArgs = new String[]{"0"};
            }
        }

        if (orderBy != null)
            query = query + " order by " + orderBy;
        return findPhotoPosition(query, selectionArgs, curPhotoId);
    }

    public int getAlbumPhotoPosition(String albumId, String orderBy,
                                 String curPhotoId, int includeInvalid) {
        String query = String.format("select %s from %s where %s=?",
                "_Id", "Photo", "AlbumId");
        String[] selectionArgs;
        if (includeInvalid == 1) {
            query = query + " and Invalid=?";
            selectionArgs = new String[]{albumId, "0"};
        } else {
            selectionArgs = new String[]{albumId};
        }

        if (orderBy != null)
            query = query + " order by " + orderBy;

        return findPhotoPosition(query, selectionArgs, curPhotoId);
    }

    public int getTogetherPhotoPosition(String userId, String orderBy,
                                  String curPhotoId, int includeInvalid) {
        String query = String.format("select * from %s where %s in (select distinct %s from %s where %s=?)",
                "Photo", "_Id",
                "ObjectId", "Tag", "TagUserId");
        String[] selectionArgs;
        if (includeInvalid == 1) {
            query = query + " and Invalid=?";
            selectionArgs = new String[]{userId, "0"};
        } else {
            selectionArgs = new String[]{userId};
        }

        if (orderBy != null)
            query = query + " order by " + orderBy;

        return findPhotoPosition(query, selectionArgs, curPhotoId);
    }

    public List<Photo> listForComments(int count) {
        return queryTopPhotos(count, "CommentIsFull", "CommentCount");
    }

    public List<Photo> listForLikes(int count) {
        return queryTopPhotos(count, "LikeIsFull", "LikeCount");
    }

    /**
     * Returns up to count photos whose full flag is 0, largest count column first. For example,
     * count 5 gives the top five. The column names are concatenated, not bound.
     */
    private List<Photo> queryTopPhotos(int count, String isFullWhere, String countWhere) {
        Photo record;
        String query = String.format(Locale.US,
                "select * from %s where %s=?",
                "Photo", isFullWhere);
        String[] selectionArgs = {"0"};

        query = query + " order by " + countWhere + " desc" + " limit " + count;

        Cursor c = database.getDatabase().rawQuery(query, selectionArgs);
        List<Photo> recordList = new ArrayList<Photo>();
        if (c != null) {
            while (c.moveToNext()) {
                record = new Photo(c);
                recordList.add(record);
            }
            c.close();
        }

        return recordList;
    }

    /**
     * Find the latest photo.
     *
     * @param listType    list type
     * @param includeType include all photos or valid photos
     * @return the uppermost photo.
     */
    public Photo queryPage(int listType, int includeType) {
        String query = null;
        String[] selectionArgs = null;
        // listType 1 means album photos, and any other value means tagged photos. includeType 1
        // keeps only Invalid=0. The newest UpdatedTime wins.
        if (listType == 1) {
            query = String.format("select * from %s where %s IS NOT NULL",
                    "Photo", "AlbumId");
            if (includeType == 1) {
                query = query + " and Invalid=?";
                selectionArgs = new String[]{"0"};
            }
            query = query + "  order by UpdatedTime desc limit 0,1";
        } else {
            query = String
                    .format("select DISTINCT %s.* from %s left join %s on %s=%s where %s IS NOT NULL",
                            "Photo", "Photo", "Tag",
                            Photo.photoQualifiedName("_Id"),
                            Tag.tagQualifiedName("ObjectId"),
                            Tag.tagQualifiedName("_Id"));
            if (includeType == 1) {
                query = query + " and "
                        + Photo.photoQualifiedName("Invalid") + "=?";
                selectionArgs = new String[]{"0"};
            }
            // Qualified so the ordering column is read from Photo in the joined query.
            query = query + "  order by "
                    + Photo.photoQualifiedName("UpdatedTime")
                    + " desc limit 0,1";
        }

        return (Photo) database.queryRecord(3, query,
                selectionArgs);
    }

    /**
     * Get photo counts.
     *
     * @param listType    list type
     * @param includeType include all photos or valid photos
     * @return the count.
     */
    public int countByType(int listType, int includeType) {
        String query = null;
        String[] selectionArgs = null;
        if (listType == 1) {
            query = String.format("select COUNT(*) from %s where %s IS NOT NULL",
                    "Photo", "AlbumId");
            if (includeType == 1) {
                query = query + " and Invalid=?";
                selectionArgs = new String[]{"0"};
            }
        } else if (listType == 2) {
            // Counts distinct photo IDs so a photo with several tags counts once.
            query = String
                    .format("select COUNT(DISTINCT %s) from %s left join %s on %s=%s where %s IS NOT NULL",
                            Photo.photoQualifiedName("_Id"),
                            "Photo", "Tag",
                            Photo.photoQualifiedName("_Id"),
                            Tag.tagQualifiedName("ObjectId"),
                            Tag.tagQualifiedName("_Id"));
            if (includeType == 1) {
                query = query + " and Invalid=?";
                selectionArgs = new String[]{"0"};
            }
        } else {
            query = String.format("select COUNT(*) from %s", "Photo");
            if (includeType == 1) {
                query = query + " where Invalid=?";
                selectionArgs = new String[]{"0"};
            }
        }

        return database.queryInt(query, selectionArgs);
    }

    /**
     * Get album photo counts.
     *
     * @param includeInvalid 1 to count only valid photos
     * @return the count.
     */
    public int countAlbumPhotos(String albumId, int includeInvalid) {
        String query = String.format("select COUNT(*) from %s where %s=?",
                "Photo", "AlbumId");
        String[] selectionArgs;
        if (includeInvalid == 1) {
            query = query + " and Invalid=?";
            selectionArgs = new String[]{albumId, "0"};
        } else {
            selectionArgs = new String[]{albumId};
        }

        return database.queryInt(query, selectionArgs);
    }

    /**
     * Builds one Photo per row. Returns an empty list when the cursor is null or has no rows.
     */
    private List<Photo> queryPhotos(String query, String[] selectionArgs) {
        Photo record;
        List<Photo> list = new ArrayList<Photo>();
        Cursor c = database.getDatabase().rawQuery(query, selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                record = new Photo(c);
                list.add(record);
            }
            c.close();
        }
        return list;
    }

    /**
     * Returns the row position of the photo ID in the first column of the
     * query result, or -1 if it is not found.
     */
    private int findPhotoPosition(String query, String[] selectionArgs,
                                  String photoId) {
        // Stays -1 when the cursor is null or no row matches.
        int index = -1;

        Cursor c = database.getDatabase().rawQuery(query, selectionArgs);
        if (c != null) {
            int i = 0;
            // Rows are walked in query order, so the index depends on the same order by as the
            // listing.
            for (i = 0; i < c.getCount(); i++) {
                if (c.moveToPosition(i) && c.getString(0).equals(photoId)) {
                    index = i;
                    break;
                }
            }
            c.close();
        }

        return index;
    }
}
