package cmsp.obmevo.dao;

import cmsp.sdk.database.DbRow;
import cmsp.sdk.exception.DatabaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAO class for table TaskObject
 *
 */
public class TaskObjectDao {

    private ObmeVoDatabase database = null;

    protected TaskObjectDao(ObmeVoDatabase database) {
        this.database = database;
    }

    /**
     * Find task objects.
     *
     * @param taskId  the task ID
     * @param graphId the graph ID
     * @return the task object
     */
    public TaskObjectRecord findObject(String taskId, String graphId) {
        // Matches a single row by task ID and object ID together.
        String query = String.format("select * from %s where %s=? and %s=?",
                "TaskObject", "TaskId",
                "ObjectId");
        String[] selectionArgs = {taskId, graphId};

        return (TaskObjectRecord) database.queryRecord(
                8, query, selectionArgs);
    }

    /**
     * Add task objects to a task.
     *
     * @param taskId the task ID.
     * @param items  the object IDs.
     */
    public void saveIds(long taskId, List<String> items)
            throws DatabaseException {
        // Creates one row per item, with no duplicate filtering. An empty list writes nothing.
        List<DbRow> userList = new ArrayList<DbRow>();
        for (String item : items) {
            userList.add(new TaskObjectRecord(taskId, item));
        }
        if (userList.size() > 0) {
            database.insertAll(userList);
        }
    }

    /**
     * Delete task objects.
     *
     * @param taskId the task ID
     */
    public void deleteByTaskId(String taskId) {
        database.deleteWhere("TaskObject", "TaskId",
                taskId);
    }
}
