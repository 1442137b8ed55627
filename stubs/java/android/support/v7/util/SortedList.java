// Stand-in for the support library's SortedList (android.support.v7.util.SortedList): only its Callback
// with the change callbacks that SortedListAdapterCallback implements.
package android.support.v7.util;

public class SortedList<T>
{
	public abstract static class Callback<T2>
	{
		public abstract void onInserted(int position, int count);

		public abstract void onRemoved(int position, int count);

		public abstract void onMoved(int fromPosition, int toPosition);
	}
}
