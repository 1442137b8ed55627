package cmsp.obmevo.dao;

import android.database.sqlite.SQLiteDatabase;

import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.database.SqlUtils;

import java.io.InvalidClassException;

public class DatabaseUpgrader {

	private SQLiteDatabase database;
	
	protected DatabaseUpgrader(SQLiteDatabase db) {
		database = db;
	}
	
	/**
	 * Perform an upgrade for a database version to another version
	 * @throws InvalidClassException 
	 */
	protected void upgrade() throws InvalidClassException {
		// upgrade to version 2
        SqlUtils.addColumn(database, "Photo", "Invalid", "INTEGER", 0);
        SqlUtils.addColumn(database, "Task", "EdgeLimit", "INTEGER", 0);
        // Existing rows get the configured limit instead of the column default 0. The value is
        // concatenated, not bound.
        database.execSQL("update Task set EdgeLimit=" + ConfigManager.getInstance2().getRequestEdgeLimit());
        database.setVersion(2);
    }
}
