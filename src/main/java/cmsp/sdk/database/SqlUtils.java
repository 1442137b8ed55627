package cmsp.sdk.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;
import java.util.List;

public class SqlUtils {
	
	public static int indexOfKey(List<?> list, String key) {
		return indexOfKeyFrom(list, 0, key);
	}
	
	/**
	 * Returns the first position at or after index whose key equals key, or -1. Every element must
	 * be a DbTable with a non-null key, or the cast or equals throws.
	 */
	public static int indexOfKeyFrom(List<?> list, int index, String key) {
		
		for (int i = index; i < list.size(); i++) {
			DbTable dbTable = (DbTable)list.get(i);
			if (dbTable.getId().equals(key)) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Adds the column, then writes columnValue into every existing row. A Long is narrowed to int,
	 * so 4294967297L is stored as 1. Other types throw InvalidClassException and null throws
	 * NullPointerException, in both cases after the column already exists.
	 */
	public static <T>void addColumn(
			SQLiteDatabase db, String tableName, 
			String columnName, String columnType, 
			T columnValue) throws InvalidClassException {
		
		db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", tableName, columnName, columnType));
		
		ContentValues values = new ContentValues();
		if (columnValue instanceof Integer) {
			values.put(columnName, (Integer)columnValue);
		} else if (columnValue instanceof Long) {
			values.put(columnName, ((Long)columnValue).intValue());
		} else if (columnValue instanceof String) {
			values.put(columnName, (String)columnValue);
		} else {
			throw new InvalidClassException(String.format("%s is invalid type", columnValue.getClass().getSimpleName()));
		}

		// A null where clause updates every row.
		db.update(tableName, values, null, null);
	}
}
