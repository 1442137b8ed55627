/*
 * Keeps one list's sort order and last selected id in the shared SDK settings. The keys are the
 * prefix plus OrderBy or LastSelectedId, as in Album.OrderBy. When nothing is stored, the order
 * falls back to the updated-time descending menu id.
 */
package cmsp.obmevo.project;

import cmsp.obmevo.ii.R;
import cmsp.sdk.util2.AppSettings;

public class SortPreferences
{
	private AppSettings prefs;
	private String prefix;
	protected String getPrefix() { return prefix; }
	
	private String sortKey;
	private String selectedIdKey;
	
	protected SortPreferences(String prefix) {
		prefs = AppSettings.getInstance();
		this.prefix = prefix;
		sortKey       = prefix + "OrderBy";
		selectedIdKey = prefix + "LastSelectedId";
	}
	
	public int getSortOrder() {
		return prefs.getInt(sortKey, R.id.menu_sort_by_updated_time_z_a);
	}
	
	public void setSortOrder(int sortId) {
		prefs.putInt(sortKey, sortId);
	}
	
	public String getLastSelectedId() {
		return prefs.getString(selectedIdKey);
	}
	
	public void setLastSelectedId(String id) {
		prefs.putString(selectedIdKey, id);
	}
}
