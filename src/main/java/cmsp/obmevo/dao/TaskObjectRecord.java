/*
 * Models one TaskObject row, which links a numeric task id to an object id. It implements DbRow so
 * the database layer can insert it and find it by _Id.
 */
package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.sdk.database.DbRow;

public class TaskObjectRecord implements DbRow {
    /**
     * These statements index both link columns, so lookups by task or by object avoid a full scan.
     */
    protected final static String[] indexStatements = {
            "create index IX_TaskObject_TaskId on TaskObject ( TaskId )",
            "create index IX_TaskObject_ObjectId on TaskObject ( ObjectId )"
    };

    @Override
	public String getId() {
		return rowId;
	}
	
	private String rowId;
	
	private long taskId;
	
	private String objectId;
	
	/**
	 * rowId stays null here, so getId and getWhereArgs yield null until the record is read back
	 * through the Cursor constructor.
	 */
	protected TaskObjectRecord(long taskId, String objectId) {
		this.taskId = taskId;
		this.objectId = objectId;
	}
	
	protected TaskObjectRecord(Cursor c) {
		rowId = c.getString(c.getColumnIndex("_Id"));
		taskId = c.getLong(c.getColumnIndex("TaskId"));
		objectId = c.getString(c.getColumnIndex("ObjectId"));
	}

    /**
     * @see cmsp.sdk.database.DbRow#getTableName()
     */
	@Override
	public String getTableName() {
		return "TaskObject";
	}

    /**
     * @see cmsp.sdk.database.DbRow#getTableCode()
     */
    @Override
    public int getTableCode() {
        return 8;
    }

    /**
     * @see cmsp.sdk.database.DbRow#getInsertValues()
     */
	@Override
	public ContentValues getInsertValues() {
        // The update map is empty, so updating this row writes no columns. Insert builds on that
        // map and adds only the two link columns, never _Id.
        ContentValues values = getUpdateValues();
		values.put("TaskId", taskId);
		values.put("ObjectId", objectId);
		return values;
	}

    /**
     * @see cmsp.sdk.database.DbRow#getUpdateValues()
     */
	@Override
	public ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
		return values;
	}

    /**
     * @see cmsp.sdk.database.DbRow#getWhereClause()
     */
    @Override
    public String getWhereClause() {
        return "_Id=?";
    }

    /**
     * @see cmsp.sdk.database.DbRow#getWhereArgs()
     */
    @Override
    public String[] getWhereArgs() {
        return new String[] { rowId };
    }
}
