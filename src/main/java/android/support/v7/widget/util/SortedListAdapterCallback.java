/*
 * Bridges SortedList change events to a RecyclerView adapter, so inserts, removals and moves in
 * the list become item notifications; subclasses still supply the comparison and the other
 * callbacks not defined here.
 */
package android.support.v7.widget.util;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

/**
 * Forwards each callback to the stored adapter's matching notification with unchanged arguments.
 */
public abstract class SortedListAdapterCallback<T> extends SortedList.Callback<T>
{
    /**
     * Every forwarded notification targets this adapter, which is set once at construction.
     */
    final RecyclerView.Adapter adapter;
    
    public SortedListAdapterCallback(final RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onInserted(final int position, final int count) {
        this.adapter.notifyItemRangeInserted(position, count);
    }
    
    @Override
    public void onRemoved(final int position, final int count) {
        this.adapter.notifyItemRangeRemoved(position, count);
    }
    
    @Override
    public void onMoved(final int from, final int to) {
        this.adapter.notifyItemMoved(from, to);
    }
}
