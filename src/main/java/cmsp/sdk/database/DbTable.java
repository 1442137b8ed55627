package cmsp.sdk.database;

/**
 * Names a table; getId is what SqlUtils.indexOfKey matches elements by.
 */
public interface DbTable {
	public String getTableName();
	public int getTableCode();
	public String getId();
}
