// Stand-in for the support library's SortedList under its shrunk name (android.support.v7.h.c): only
// its Callback (c.b_2) with the change callbacks that a_2.java implements.
package android.support.v7.h;

public class c<T>
{
	public abstract static class b_2<T2>
	{
		// onInserted
		public abstract void a(int position, int count);

		// onRemoved
		public abstract void b(int position, int count);

		// onMoved
		public abstract void c(int fromPosition, int toPosition);
	}
}
