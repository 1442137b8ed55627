/*
 * Checked exception that wraps a cause together with a list of string pairs, which callers read
 * back through getInfos.
 */
package cmsp.sdk.exception;

import cmsp.sdk.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class DatabaseException extends Exception {

	private static final long serialVersionUID = -7978738893854006845L;

	List<Pair<String,String>> infos = new ArrayList<Pair<String,String>>();
	
	public DatabaseException(Exception ex) {
		super(ex);
	}
	
	public DatabaseException(Exception ex, List<Pair<String,String>> infos) {
		super(ex);
		// Keeps the caller's list itself; the one-argument constructor leaves an empty list.
		this.infos = infos;
	}
	
	public List<Pair<String,String>> getInfos() {
		return this.infos;
	}
	
}
