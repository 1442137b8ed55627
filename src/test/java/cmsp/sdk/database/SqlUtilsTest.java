/*
 * Checks SqlUtils.addColumn on an in-memory SQLite database. It adds a column that existing rows
 * read back with the given Long default, and rejects a Double default with InvalidClassException.
 */
package cmsp.sdk.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InvalidClassException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SqlUtilsTest {

	@Test
	public void addColumnFillsExistingRowsAndRejectsOtherTypes() throws Exception {
		// A null path gives an in-memory database that is discarded on close.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (id INTEGER)");
		db.execSQL("INSERT INTO t VALUES (1)");
		// 4294967297 is 2^32 + 1. The existing row reads back 1, which is the low 32 bits of the
		// default.
		SqlUtils.addColumn(db, "t", "n", "INTEGER", 4294967297L);
		Cursor c = db.rawQuery("SELECT n FROM t", null);
		c.moveToFirst();
		assertEquals(1L, c.getLong(0));
		c.close();
		try {
			SqlUtils.addColumn(db, "t", "d", "REAL", 1.5);
			// Reached only if addColumn returned normally. The empty catch below is the passing
			// path.
			throw new AssertionError("a Double was accepted");
		} catch (InvalidClassException expected) {
		}
		db.close();
	}
}
