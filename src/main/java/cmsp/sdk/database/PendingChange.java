/*
 * Holds a column name, a change action and a value; only the value can be read back.
 */
package cmsp.sdk.database;

public class PendingChange {

	private String column;
	private Object value;
	private ChangeAction action;
	public Object getValue() {
		return value;
	}
	
	public PendingChange(String column, ChangeAction action, Object value) {
		this.column = column;
		this.action = action;
		this.value = value;
	}
	
	public enum ChangeAction {
		AddNew,
		Update,
		Delete,
		None
	}
}
