package cmsp.obmevo.dao;

import android.database.Cursor;

import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.database.DbRow;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAO class for table Tag
 *
 */
public class TagDao {
    private ObmeVoDatabase database = null;

    protected TagDao(ObmeVoDatabase database) {
        this.database = database;
    }

    /**
     * Find the tag of a user from a photo.
     *
     * @param photoId the photo ID.
     * @param userId  the user ID.
     * @return the Tag, if null if it is not found.
     */
    public Tag findTag(String photoId, String userId) {
        String query = String.format("select * from %s where %s=? and %s=?",
                "Tag", "ObjectId", "TagUserId");
        String[] selectionArgs = {photoId, userId};
        return (Tag) database.queryRecord(4, query, selectionArgs);
    }

    /**
     * Inserts a Tag for each user not yet tagged on the photo. Existing tags are left alone, and
     * no tag is removed here. Lookups precede the insert, so a repeated user ID is queued twice.
     */
    public synchronized List<PendingChange> saveTags(List<String> taggedUsers, String photoId)
            throws DatabaseException {
        List<PendingChange> changes = new ArrayList<PendingChange>();

        List<DbRow> insertStack = new ArrayList<DbRow>();

        Tag tag;
        for (String userId : taggedUsers) {
            tag = findTag(photoId, userId);
            if (tag == null) {
                tag = new Tag(userId, photoId);
                insertStack.add(tag);
                changes.add(new PendingChange(tag.getId(),
                        PendingChange.ChangeAction.AddNew, tag));
            }
        }

        if (insertStack.size() > 0)
            database.insertAll(insertStack);

        return changes;
    }

    /**
     * Find tagged users
     *
     * @param offset the offset
     * @param count  the number of users found.
     * @return the user list, with tag counts. Users are ordered by tag counts.
     */
    public List<CountedToken> queryFriends(int offset, int count) {
        // Counts distinct tagged photos per user, highest first, and leaves out the current app
        // user. The Name and PictureUrl test drops users with no User row, since comparing NULL
        // never matches. It also drops users whose name and picture are both empty.
        String query = String
                .format("select %s,count(DISTINCT %s) from %s left join %s on %s=%s where %s<>? and (%s<>'' or %s<>'') group by %s order by count(DISTINCT %s) desc",
                        "TagUserId", "ObjectId", "Tag",
                        "User", Tag.tagQualifiedName("TagUserId"),
                        UserRecord.qualifyColumn("_Id"), "TagUserId",
                        UserRecord.qualifyColumn("Name"),
                        UserRecord.qualifyColumn("PictureUrl"),
                        "TagUserId", "ObjectId");
        String[] selectionArgs = {AppSettings.getInstance().getFacebookId()};
        query = query + " limit " + offset + "," + count;

        List<CountedToken> list = new ArrayList<CountedToken>();
        Cursor c = database.getDatabase().rawQuery(query, selectionArgs);
        if (c != null) {
            CountedToken tag;
            while (c.moveToNext()) {
                tag = new CountedToken(c.getString(0), c.getInt(1));
                list.add(tag);
            }
            c.close();
        }
        return list;
    }

}
