package cmsp.obmevo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.obmevo.graph.User;
import cmsp.sdk.database.DbRow;

public class UserRecord implements DbRow {

	@Override
	public String getId() {
		return rowId;
	}
	
	private String rowId;
	
	private String name;
	
	private String pictureUrl;

    /**
     * Prefixes a column with the table name for joins, e.g. "Name" gives "User.Name".
     */
    protected static String qualifyColumn(String column) {
        return String.format("%s.%s", "User", column);
    }

    public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	
	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	protected  UserRecord (Cursor c) {
		rowId = c.getString(c.getColumnIndex("_Id"));
		name = c.getString(c.getColumnIndex("Name"));
		pictureUrl = c.getString(c.getColumnIndex("PictureUrl"));
	}
	
	/**
	 * Fields start as empty strings, not null, so a new record has non-null Name and PictureUrl
	 * values.
	 */
	protected UserRecord(String key) {
		rowId = key;
		name = "";
		pictureUrl = "";
	}
	
	/**
	 * Update the underlying fields with profile information so a record of this
	 * object can be saved to the database
	 * @param u Profile information
	 */
	public void updateProfile(User u) {
		name = u.getName();
		pictureUrl = u.getPictureUrl();
	}

    /**
     * @see cmsp.sdk.database.DbRow#getTableName()
     */
	@Override
	public String getTableName() {
		return "User";
	}

    /**
     * @see cmsp.sdk.database.DbRow#getTableCode()
     */
    @Override
    public int getTableCode() {
        return 1;
    }

    /**
     * @see cmsp.sdk.database.DbRow#getInsertValues()
     */
	@Override
	public ContentValues getInsertValues() {
        // Unlike update, insert also carries _Id, so the caller-supplied key becomes the row key.
        ContentValues values = getUpdateValues();
	    values.put("_Id", rowId);
		return values;
	}

    /**
     * @see cmsp.sdk.database.DbRow#getUpdateValues()
     */
	@Override
	public ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("PictureUrl", pictureUrl);
		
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
	
	/**
	 * Tell if a given Profile info contains changes relative to this User 
	 * @param u Profile info to check
	 * @return True if at least one field is different; False if they're equivalent
	 */
	public boolean hasChanged(cmsp.obmevo.graph.User u) {
		// A null field in u never counts as a change, so partial profile info does not by itself
		// trigger a save.
		return (u.getName() != null && !u.getName().equals(name)) ||
			   (u.getPictureUrl() != null && !u.getPictureUrl().equals(pictureUrl));
	}
	
	@Override
	public String toString() {
		String str = "_Id:" + rowId + "\"";
		str += "Name:" + name + "\n";
		str += "PictureUrl:" + pictureUrl;
		return str;
	}
}
