package cmsp.obmevo.controller;

import cmsp.obmevo.dao.ItemDetails;
import cmsp.obmevo.dao.ItemTimes;
import cmsp.obmevo.ii.R;
import cmsp.sdk.util.AndroidUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * To add a new sort:<br>
 * 1. Implement getSortColumn(int sortId)<br>
 * 2. Implement compareBySort(int sortId, ItemDetails lv, ItemDetails rv)<br>
 * 3. Implement getSortValue(int sortId, ItemTimes item)<br>
 * 4. Add to SORT_IDS
 */
public class SortHelper {
	/**
	 * Every id here must also be handled by getSortColumn, compareBySort and getSortValue, or each
	 * of them falls into its else branch and reports an error.
	 */
	public static final List<Integer> SORT_IDS = new ArrayList<Integer>(Arrays.asList(
		R.id.menu_sort_by_created_time_a_z,
		R.id.menu_sort_by_created_time_z_a,
		R.id.menu_sort_by_updated_time_a_z,
		R.id.menu_sort_by_updated_time_z_a,
		R.id.menu_sort_by_comment_time_a_z,
		R.id.menu_sort_by_comment_time_z_a,
		R.id.menu_sort_by_like,
		R.id.menu_sort_by_comment
	));
	
	/**
	 * Get the order by clause for the sort
	 * @param sortId
	 * @return
	 */
	public static String getSortColumn(int sortId) {
		String orderBy;
		// The like and comment sorts exist only as descending (highest first). The time sorts have
		// a plain ascending form and a "desc" form. The column names must match the queried table.
		if (sortId == R.id.menu_sort_by_like) orderBy = "LikeCount desc";
		else if (sortId == R.id.menu_sort_by_comment) orderBy = "CommentCount desc";
		else if (sortId == R.id.menu_sort_by_created_time_a_z) orderBy = "CreatedTime";
		else if (sortId == R.id.menu_sort_by_created_time_z_a) orderBy = "CreatedTime desc";
		else if (sortId == R.id.menu_sort_by_updated_time_a_z) orderBy = "UpdatedTime";
		else if (sortId == R.id.menu_sort_by_updated_time_z_a) orderBy = "UpdatedTime desc";
		else if (sortId == R.id.menu_sort_by_comment_time_a_z) orderBy = "CommentTime";
		else if (sortId == R.id.menu_sort_by_comment_time_z_a) orderBy = "CommentTime desc";
		else {
			// An unknown id is reported rather than thrown, and the caller still gets a usable
			// order: updated time, newest first.
			ErrorReporter.getInstance().report(new InvalidParameterException("Sort "+AndroidUtils.getAppContext().getResources().getResourceEntryName(sortId)+" "+sortId));
			orderBy = "UpdatedTime desc";
		}
		return orderBy;
	}
	
	/**
	 * Compare two ItemDetails by sort.<br>
	 * @param sortId R.id.sort xxx, that xxx identify a comparator
	 * @param lv left value
	 * @param rv right value
	 * @return negative: lv sorts above rv; positive: lv sorts below rv; zero: lv is same as rv
	 */
	public static int compareBySort(int sortId, ItemDetails lv, ItemDetails rv) {
		int compare;
		// Multiplying by -1 reverses the order so higher counts come first. For example, likes 5
		// against 2 gives -3, so lv sorts above rv. Each branch must agree with the direction used
		// in getSortColumn.
		if (sortId == R.id.menu_sort_by_like) compare = (lv.likeCount()-rv.likeCount())*-1;
		else if (sortId == R.id.menu_sort_by_comment) compare = (lv.commentCount()-rv.commentCount())*-1;
		else if (sortId == R.id.menu_sort_by_created_time_a_z) compare = (int)(lv.createdTime()-rv.createdTime());
		else if (sortId == R.id.menu_sort_by_created_time_z_a) compare = (int)(lv.createdTime()-rv.createdTime())*-1;
		else if (sortId == R.id.menu_sort_by_updated_time_a_z) compare = (int)(lv.updatedTime()-rv.updatedTime());
		else if (sortId == R.id.menu_sort_by_updated_time_z_a) compare = (int)(lv.updatedTime()-rv.updatedTime())*-1;
		else if (sortId == R.id.menu_sort_by_comment_time_a_z) compare = (int)(lv.commentTime()-rv.commentTime());
		else if (sortId == R.id.menu_sort_by_comment_time_z_a) compare = (int)(lv.commentTime()-rv.commentTime())*-1;
		else {
			// Uses the same fallback as getSortColumn (updated time, descending), so the in-memory
			// order matches the query.
			ErrorReporter.getInstance().report(new InvalidParameterException("Sort "+AndroidUtils.getResourceName(sortId)+" "+sortId));
			compare = (int)(lv.updatedTime()-rv.updatedTime())*-1;
		}
		return compare;
	}
	
	/**
	 * Get the field by sort for categorization
	 * @param sortId R.id.sort xxx, sort with xxx field
	 * @param item
	 * @return
	 */
	public static long getSortValue(int sortId, ItemTimes item) {
		long time;
		// Both directions of a time sort share one field, because categorisation ignores
		// direction.
		if (sortId == R.id.menu_sort_by_created_time_a_z || sortId == R.id.menu_sort_by_created_time_z_a) time = item.createdTime();
		else if (sortId == R.id.menu_sort_by_updated_time_a_z || sortId == R.id.menu_sort_by_updated_time_z_a) time = item.updatedTime();
		else if (sortId == R.id.menu_sort_by_comment_time_a_z || sortId == R.id.menu_sort_by_comment_time_z_a) time = item.commentTime();
		else if (sortId == R.id.menu_sort_by_comment || sortId == R.id.menu_sort_by_like) {// sort by comment/like, by updated date
			time = item.updatedTime();
		}
		else {
			// Uses the same fallback field as the other two methods for an unknown id.
			ErrorReporter.getInstance().report(new InvalidParameterException("Sort "+AndroidUtils.getAppContext().getResources().getResourceEntryName(sortId)+" "+sortId));
			time = item.updatedTime();
		}
		return time;
	}
}
