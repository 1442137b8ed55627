// Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView): only its
// Adapter with the change notifications that SortedListAdapterCallback forwards to.
package android.support.v7.widget;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView
{
	public interface AdapterDataObserver
	{
		void onItemRangeInserted(int positionStart, int itemCount);

		void onItemRangeRemoved(int positionStart, int itemCount);

		void onItemRangeMoved(int fromPosition, int toPosition, int itemCount);
	}

	public abstract static class Adapter
	{
		private final List<AdapterDataObserver> observers = new ArrayList<AdapterDataObserver>();

		/**
		 * No checks here, unlike the real adapter, which throws on a null or already registered
		 * observer; a duplicate is notified twice.
		 */
		public void registerAdapterDataObserver(AdapterDataObserver observer) { observers.add(observer); }

		public final void notifyItemMoved(int fromPosition, int toPosition) {
			for (AdapterDataObserver o : observers) o.onItemRangeMoved(fromPosition, toPosition, 1);
		}

		public final void notifyItemRangeInserted(int positionStart, int itemCount) {
			for (AdapterDataObserver o : observers) o.onItemRangeInserted(positionStart, itemCount);
		}

		public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
			for (AdapterDataObserver o : observers) o.onItemRangeRemoved(positionStart, itemCount);
		}
	}
}
