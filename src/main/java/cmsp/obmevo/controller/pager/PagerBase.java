/*
 * Shared contract for every pager: the current sort preferences, the starting position and the
 * item count. getSortKey and getSortValue both read the sort order from currentItem. An order
 * outside SortHelper.SORT_IDS is replaced by updated-time descending, and that choice is written
 * back to the preferences. indexOfKey finds a row by id in a loaded list.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.controller.SortHelper;
import cmsp.obmevo.dao.ItemTimes;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.SortPreferences;
import cmsp.sdk.database.DbRow;

import java.util.List;

public abstract class PagerBase {
	
		
		public abstract SortPreferences currentItem();
		
		
		public abstract int getPosition();
		
		
		public abstract int getCount();
		
		
		protected String getSortKey() {
			int sortState = currentItem().getSortOrder();
			// an unknown sort order is reset to the default, for this call and later ones
			if (!SortHelper.SORT_IDS.contains(sortState)) {
				sortState = R.id.menu_sort_by_updated_time_z_a;
				currentItem().setSortOrder(sortState);
			}
			return SortHelper.getSortColumn(sortState);
		}
		
		/**
		 * Uses the same fallback as getSortKey, so the value shown for an item always matches the
		 * column the list was sorted by.
		 */
		public long getSortValue(ItemTimes item) {
			int sortState = currentItem().getSortOrder();
			if (!SortHelper.SORT_IDS.contains(sortState)) {
				sortState = R.id.menu_sort_by_updated_time_z_a;
				currentItem().setSortOrder(sortState);
			}
			return SortHelper.getSortValue(sortState, item);
		}
		
		
		/**
		 * Returns the first index whose id equals key, or -1 if there is none. Every element must
		 * be a DbRow, or a ClassCastException is thrown.
		 */
		protected static int indexOfKey(List<?> items, String key) {
			for (int i = 0; i < items.size(); i++) {
				Object item = items.get(i);
				DbRow record = (DbRow) item;
				String id = record.getId();
				if (id.equals(key)) {
					return i;
				}
			}
			return -1;
		}
}
