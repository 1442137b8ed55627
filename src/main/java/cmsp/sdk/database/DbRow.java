/*
 * Describes one row for DatabaseHelper: its table, insert and update values, and the where clause
 * that finds it.
 */
package cmsp.sdk.database;

import android.content.ContentValues;

public interface DbRow extends DbTable {
	
	public String[] getWhereArgs();
	public String getWhereClause();
	public ContentValues getInsertValues();
	public ContentValues getUpdateValues();
}
