package android.support.v7.widget.a;

import android.support.v7.h.c;
import android.support.v7.widget.RecyclerView;

/**
 * Forwards each callback to the stored adapter with unchanged arguments: a to b, b to c, c to a.
 */
public abstract class a_2<T> extends c.b_2<T>
{
    final RecyclerView.a_2 a;
    
    public a_2(final RecyclerView.a_2 adapter) {
        this.a = adapter;
    }
    
    @Override
    public void a(final int position, final int count) {
        this.a.b(position, count);
    }
    
    @Override
    public void b(final int position, final int count) {
        this.a.c(position, count);
    }
    
    @Override
    public void c(final int from, final int to) {
        this.a.a(from, to);
    }
}
