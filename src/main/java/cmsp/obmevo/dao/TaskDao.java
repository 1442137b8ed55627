package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAO class for table Task
 *
 */
public class TaskDao {
    private ObmeVoDatabase database = null;

    protected TaskDao(ObmeVoDatabase database) {
        this.database = database;
    }

    /**
     * Add a task.
     *
     * @param offset    the offset of the task
     * @param edgeLimit the edge limit
     * @param taskCode  the task code
     * @return the row ID of the new task.
     */
    public long insert(int offset, int edgeLimit, int taskCode) {
        Task task = new Task(offset, edgeLimit, taskCode);
        return database.insert(task);
    }

    /**
     * Update task progress.
     *
     * @param taskId     the task ID
     * @param offset     the new offset
     * @param edgeLimit  the new edge limit.
     */
    public void update(String taskId, int offset, int edgeLimit) {
        ContentValues values = new ContentValues();
        values.put("Offset", offset);
        values.put("EdgeLimit", edgeLimit);

        database.updateRow("Task", "_Id", taskId, values);
    }

    /**
     * Delete a task
     *
     * @param taskId the task ID
     */
    public void delete(String taskId) {
        database.deleteWhere("Task", "_Id", taskId);
    }

    /**
     * Find tasks with the specific code.
     *
     * @param taskCode the task code.
     * @return the task list
     */
    public List<Task> findAllByTaskCode(int taskCode) {
        String query = String.format("select * from %s where %s=?",
                "Task", "TaskCode");
        // The int code is passed as text for the placeholder.
        String[] selectionArgs = {taskCode + ""};

        Cursor c = database.getDatabase().rawQuery(query, selectionArgs);
        List<Task> tasks = new ArrayList<Task>();
        if (c != null) {
            // Returns an empty list when nothing matches or the cursor is null. Returns null if
            // any row cannot be reached.
            for (int i = 0; i < c.getCount(); i++) {
                if (!c.moveToPosition(i)) {
                    tasks = null;
                    break;
                }
                tasks.add(new Task(c));
            }
            c.close();
        }

        return tasks;
    }

    public Task findByTaskCode(int taskCode) {
        // The row with the highest _Id counts as the latest.
        String query = String.format("select * from %s where %s=? order by %s desc limit 0,1",
                "Task", "TaskCode", "_Id");
        String[] selectionArgs = {taskCode + ""};

        return (Task) database.queryRecord(7,
                query, selectionArgs);
    }
}
