/*
 * Carries a task's outcome: a result code, the parsed Graph objects as fbResults and the database
 * changes as dbResults. List tasks store List values with ALBUMS or PHOTOS, while create tasks
 * store the new id string with JOB_SUCCESS.
 */
package cmsp.obmevo.task;

import android.util.Log;

import cmsp.sdk.database.PendingChange;

import java.util.List;

public class TaskResult {

    private int resultCode;

    private List<PendingChange> dbResults;

    public int getResultCode() {
        return resultCode;
    }

    public List<PendingChange> getDbResults() {
        return dbResults;
    }

    protected void setDbResults(List<PendingChange> dbResults) {
        this.dbResults = dbResults;
    }

    //null => no result
    private Object fbResults;

    public Object getFbResults() {
        return fbResults;
    }

    protected void setFbResults(Object fbResults) {
        this.fbResults = fbResults;
    }

    public TaskResult(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Builds a one-line summary from describeRequest plus the code and result sizes, logs it under
     * the tag FacebookTask, and returns it. For example, a PHOTOS result with 3 items and 3
     * changes appends ":table_id=3,fbResult=3,dbResult=3". Any exception, such as describeRequest
     * failing, replaces the summary with the exception text and skips logging.
     */
    public String logSummary(FacebookTask task) {
        String result = null;

        try {
            result = task.describeRequest() + ":table_id=" + resultCode;
            if (fbResults != null) {
                if (resultCode == TaskResult.ALBUMS)
                    result += ",fbResult=" + ((List<?>) fbResults).size();
                else if (resultCode == TaskResult.PHOTOS)
                    result += ",fbResult=" + ((List<?>) fbResults).size();
                else
                    result += ",fbResult=" + fbResults.getClass().getSimpleName();
            }

            if (dbResults != null) {
                result += ",dbResult=" + dbResults.size();
            }

            Log.d("FacebookTask", result);
        } catch (Exception e) {
            result = e.toString();
        }

        return result;
    }

    public static final int JOB_SUCCESS = -1;
    public static final int ALBUMS = 2;
    public static final int PHOTOS = 3;
}
