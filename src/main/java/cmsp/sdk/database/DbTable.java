package cmsp.sdk.database;

/**
 * Names a table; getKey is what SqlUtils.indexOfKey matches elements by.
 */
public interface DbTable {
	public String getTableName();
	public int getVersion();
	public String getKey();
}
