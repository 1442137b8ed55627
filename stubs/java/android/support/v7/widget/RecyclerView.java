// Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView): only its
// Adapter (shrunk RecyclerView.a_2) with the change notifications that a_2.java forwards to.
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

	public abstract static class a_2
	{
		private final List<AdapterDataObserver> observers = new ArrayList<AdapterDataObserver>();

		public void registerAdapterDataObserver(AdapterDataObserver observer) { observers.add(observer); }

		// notifyItemMoved
		public final void a(int fromPosition, int toPosition) {
			for (AdapterDataObserver o : observers) o.onItemRangeMoved(fromPosition, toPosition, 1);
		}

		// notifyItemRangeInserted
		public final void b(int positionStart, int itemCount) {
			for (AdapterDataObserver o : observers) o.onItemRangeInserted(positionStart, itemCount);
		}

		// notifyItemRangeRemoved
		public final void c(int positionStart, int itemCount) {
			for (AdapterDataObserver o : observers) o.onItemRangeRemoved(positionStart, itemCount);
		}
	}
}
