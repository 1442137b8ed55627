/*
 * Wraps one SQLiteDatabase whose file path each subclass supplies, and gives insert, update,
 * delete and count helpers over rows that describe themselves through DbRow. openDatabase must run
 * before any data call, because getDatabase returns the field, which is null until then and again
 * after closeDatabase. The batch methods insertAll and updateAll run the whole list in one
 * transaction. On failure they wrap the exception in DatabaseException together with the column
 * values of the row that was being written. Single-column helpers build a "key=?" where clause and
 * bind the key value as its only argument.
 */
package cmsp.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DatabaseHelper {

	/**
	 * Shared by every method through getDatabase; openDatabase sets it and closeDatabase clears
	 * it.
	 */
	private SQLiteDatabase db = null;
	
	public abstract String getDatabasePath();
	
	protected void openDatabase() {
		// CREATE_IF_NECESSARY makes an empty database file when the path does not exist yet, so a
		// first call never fails for a missing file.
		db = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
	}
	
	public void closeDatabase() {
		if (db != null) {
			// A transaction still open here was never marked successful, so ending it rolls its
			// changes back before the connection closes.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			
			if (db.isOpen()) {
				db.close();
			}
			// Nulling the field lets a later openDatabase reopen cleanly.
			db = null;
		}
	}
	
	public long getFileSize() {
		long length = 0;
		
		try {
			// File.length gives 0 for a missing file; any other failure also leaves 0.
			length = (new File(getDatabasePath())).length();
		} catch (Exception e) {
		}
		
		return length;
	}
	
	public boolean databaseExists() {
		return FileUtils.fileExists(getDatabasePath());
	}
	
	public SQLiteDatabase getDatabase() {
		return db;
	}

	public long insert(DbRow dbRow) {
		ContentValues values = dbRow.getInsertValues();
		// Returns the new row id; insertOrThrow raises SQLException instead of returning -1.
		return getDatabase().insertOrThrow(dbRow.getTableName(), null, values);
	}
	
	public void insertAll(List<DbRow> dbRowList) throws DatabaseException {
		insertAll(dbRowList, true);
	}

	/**
	 * Inserts all rows in one transaction, so a thrown failure leaves none of them. With rethrow
	 * false, insert returns -1 for a failing row instead of throwing, and the other rows still
	 * commit.
	 */
	public void insertAll(List<DbRow> dbRowList, boolean rethrow) throws DatabaseException {
		// Tracks the row being written so the catch block can attach its values; it stays null if
		// the failure comes before the first row.
		DbRow row = null;
		try {
			while(getDatabase().inTransaction()) {
				Thread.sleep(500);
			}
			
			getDatabase().beginTransaction();
			for (int i = 0; i < dbRowList.size(); i++) {
				row = dbRowList.get(i);
	
				ContentValues values = row.getInsertValues();
				if (rethrow) {
					getDatabase().insertOrThrow(row.getTableName(), null, values);
				} else {
					getDatabase().insert(row.getTableName(), null, values);
				}
			}
			
			// Without this call, endTransaction in finally rolls the whole batch back.
			getDatabase().setTransactionSuccessful();
		}
		catch(Exception ex) {
			if (row != null) {
				List<Pair<String, String>> columns = toColumnList(row.getInsertValues());
				throw new DatabaseException(ex, columns);
			} else {
				throw new DatabaseException(ex);
			}
		}
		finally {
			// Ends the transaction on success and on failure alike, so no transaction stays open
			// after the method returns.
			if (getDatabase().inTransaction()) {
				getDatabase().endTransaction();
			}
		}
	}
	
	public void update(DbRow dbRow) {
		// The row's own where clause and args pick which rows change; the count of updated rows is
		// dropped.
		getDatabase().update(dbRow.getTableName(), dbRow.getUpdateValues(), dbRow.getWhereClause(), dbRow.getWhereArgs());
	}
	
	public void updateAll(List<DbRow> dbRowList) throws DatabaseException {
		DbRow row = null;
		try {
			while(db.inTransaction()) {
				Thread.sleep(500);
			}
			
			getDatabase().beginTransaction();
			for (int i = 0; i < dbRowList.size(); i++) {
				row = dbRowList.get(i);
			
				ContentValues values = row.getUpdateValues();
				getDatabase().update(row.getTableName(), values, row.getWhereClause(), row.getWhereArgs());
			}
			
			getDatabase().setTransactionSuccessful();
		}
		catch(Exception ex) {
			if (row != null) {
				List<Pair<String, String>> columns = toColumnList(row.getUpdateValues());
				throw new DatabaseException(ex, columns);
			} else {
				throw new DatabaseException(ex);
			}
		}
		finally {
			if (getDatabase().inTransaction()) {
				getDatabase().endTransaction();
			}
		}
	}
	
	public void delete(DbRow dbRow) {
		getDatabase().delete(dbRow.getTableName(), dbRow.getWhereClause(), dbRow.getWhereArgs());
	}
	
	public int queryInt(String sql, String[] args) {
		int val = 0;
		
		Cursor cursor = getDatabase().rawQuery(sql, args);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Reads column 0 of the first row only; an empty result leaves the value at 0.
				val = cursor.getInt(0);
			}
			cursor.close();
		}
		
		return val;
	}
	
	public int countRows(String tableName) {
		// The table name is joined into the SQL text, because identifiers cannot be bound as
		// arguments.
		return queryInt("select COUNT(*) from " + tableName, null);
	}
	
	public void updateString(String tableName, String keyColumn, String keyColumnValue, String column, String columnValue) {
		ContentValues values = new ContentValues();
		values.put(column, columnValue);
		
		updateRow(tableName, keyColumn, keyColumnValue, values);
	}
	
	public void updateInt(String tableName, String keyColumn, String keyColumnValue, String column, int columnValue) {
		ContentValues values = new ContentValues();
		values.put(column, columnValue);
		
		updateRow(tableName, keyColumn, keyColumnValue, values);
	}
	
	public void updateBoolean(String tableName, String keyColumn, String keyColumnValue, String column, boolean columnValue) {
		ContentValues values = new ContentValues();
		values.put(column, columnValue);
		
		updateRow(tableName, keyColumn, keyColumnValue, values);
	}

	public void updateRow(String tableName, String keyColumn, String keyColumnValue, ContentValues values) {
		// With keyColumn "id" and keyColumnValue "7" this updates rows WHERE id=? with "7" bound.
		String where = String.format("%s=?", keyColumn);
		String[] whereArgs = new String[] {keyColumnValue};

		getDatabase().update(tableName, values, where, whereArgs);
	}

	public int deleteWhere(String tableName, String columnKey, String columnVal) {
		String where = columnKey + "=?";
		String[] whereArgs = new String[] {columnVal};
		// Returns how many rows were removed; 0 when none match.
		return getDatabase().delete(tableName, where, whereArgs);
	}

	private List<Pair<String, String>> toColumnList(ContentValues values) {
		List<Pair<String, String>> columns = new ArrayList<Pair<String, String>>();

        for (Map.Entry<String, Object> entry : values.valueSet()) {
        	String column = "db.column." + entry.getKey();
        	// Example: values {name="abc", note=null} become ("db.column.name","abc") and
        	// ("db.column.note","is null").
        	String columnValue = entry.getValue() != null ? entry.getValue().toString() : "is null";
        	columns.add(new Pair<String, String>(column, columnValue));
        }
        
        return columns;
	}
}
