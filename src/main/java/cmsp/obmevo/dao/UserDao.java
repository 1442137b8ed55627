package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.sdk.database.DbRow;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.database.SqlUtils;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The DAO class for table User
 *
 */
public class UserDao {

    private ObmeVoDatabase database = null;

    protected UserDao(ObmeVoDatabase database) {
        this.database = database;
    }

    /**
     * Find a user by ID.
     *
     * @param userId the user ID
     * @return the user, null if the ID doesn't exist.
     */
    public UserRecord findById(String userId) {
        return (UserRecord) database.findById(1,
                userId);
    }

    /**
     * Delete a user.
     *
     * @param userId the user ID
     */
    public void remove(String userId) {
        // Nothing is deleted when the ID is unknown.
        UserRecord user = (UserRecord) database.findById(1,
                userId);
        if (user != null)
            database.delete(user);
    }

    /**
     * For an ID the Graph did not return: Name and PictureUrl become NULL, which listPending's
     * '' test does not match, so the user is not requested again.
     */
    public void markMissing(String userId) {
        ContentValues values = new ContentValues();
        values.putNull("Name");
        values.putNull("PictureUrl");
        database.updateRow("User", "_Id", userId, values);
    }

    public List<PendingChange> addUserIds(List<String> users)
            throws DatabaseException {
        List<PendingChange> changes = new ArrayList<PendingChange>();

        List<DbRow> insertStack = new ArrayList<DbRow>();

        UserRecord user;
        // Loads every stored user once. In SQLite, "limit 0,-1" returns all rows. Only IDs missing
        // from that list are inserts, and existing users are never changed here.
        List<UserRecord> recordList = listUsers(null, 0, -1);
        if (recordList != null) {
            // The loaded list is not refreshed in the loop, so a repeated new ID is queued twice.
            for (String userId : users) {
                if (SqlUtils.indexOfKey(recordList, userId) == -1) {
                    user = new UserRecord(userId);
                    insertStack.add(user);
                    changes.add(new PendingChange(userId,
                            PendingChange.ChangeAction.AddNew, user));
                }
            }

            if (insertStack.size() > 0)
                database.insertAll(insertStack, false);
        } else
            changes = null;

        return changes;
    }

    /**
     * Update local users with the information returned by the graph.
     *
     * @param graphList the list of user information returned by the graph.
     * @return the changes made by this update.
     */
    public List<PendingChange> saveAll(List<cmsp.obmevo.graph.User> graphList)
            throws DatabaseException {
        List<PendingChange> changes = new ArrayList<PendingChange>();

        List<DbRow> updateStack = new ArrayList<DbRow>();

        // Graph users missing from the table are skipped. Only stored users whose profile differs
        // are updated.
        List<UserRecord> recordList = listUsers(null, 0, -1);

        UserRecord record;
        for (cmsp.obmevo.graph.User user : graphList) {
            int index = SqlUtils.indexOfKey(recordList, user.getId());
            if (index != -1) {
                record = recordList.get(index);
                if (record.hasChanged(user)) {
                    record.updateProfile(user);
                    updateStack.add(record);
                    changes.add(new PendingChange(user.getId(),
                            PendingChange.ChangeAction.Update, record));
                }
            }
        }

        if (updateStack.size() > 0)
            database.updateAll(updateStack);

        return changes;
    }

    /**
     * List users from table User.
     *
     * @param orderBy     the order by parameters
     * @param offset      the offset
     * @param limit       the max number of users
     * @return the user list.
     */
    public List<UserRecord> listUsers(String orderBy, int offset, int limit) {

        String query = String.format("select * from %s", "User");
        if (orderBy != null)
            query = query + " order by " + orderBy;
        // A limit of -1 returns every row from offset onward.
        query = query + " limit " + offset + "," + limit;

        return queryUsers(query, null);
    }


    public int count() {
        return database.countRows("User");
    }

    /**
     * Count users with incomplete profiles.
     *
     * @return the count
     */
    public int countIncompleteUsers() {
        // Counts users whose Name and PictureUrl are both empty strings. NULL values do not match
        // ''.
        String query = String.format(Locale.US,
                "select count(*) from %s where %s='' and %s=''",
                "User", "Name", "PictureUrl");
        return database.queryInt(query, null);
    }

    /**
     * List users from table User.
     *
     * @param offset      the page
     * @param size        the page size
     * @return the user list.
     */
    public List<UserRecord> query(int offset, int size) {
        // offset is the row offset, not a page number: offset 40, size 20 returns rows 41 to 60.
        String query = String.format(Locale.US,
                "select * from %s limit %d,%d", "User", offset, size);

        return queryUsers(query, null);
    }

    /**
     * List users with incomplete profiles.
     *
     * @param size the number of users to find.
     * @return the user list.
     */
    public List<UserRecord> listPending(int size) {
        // Ordering by _Id makes repeated calls return the same leading rows while those profiles
        // stay empty.
        String query = String.format(Locale.US,
                "select * from %s where %s='' and %s='' order by %s limit %d,%d",
                "User", "Name", "PictureUrl",
                "_Id", 0, size);

        return queryUsers(query, null);
    }

    /**
     * Run a query to find users.
     *
     * @param query         the SQL query
     * @param selectionArgs arguments in the where clause of the query string.
     * @return the user list.
     */
    private List<UserRecord> queryUsers(String query, String[] selectionArgs) {
        UserRecord user;
        List<UserRecord> list = new ArrayList<UserRecord>();
        Cursor c = database.getDatabase().rawQuery(query, selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                user = new UserRecord(c);
                list.add(user);
            }
            c.close();
        }
        return list;
    }
}
