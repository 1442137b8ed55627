/*
 * Base for fragments that show items in a paged grid; subclasses supply the item list, each cell's
 * view, the click listener, page loading and column setup. onCreateView inflates the layout and
 * wires a GridAdapter that reads getItems() on every call, so the grid always reflects the
 * subclass's current list. The scroll listener records the visible range on each scroll; when
 * scrolling stops with the last item visible, loadNextPage loads up to 25 more items under lock
 * and refreshes the adapter if anything changed. Resuming, or being shown again, re-runs
 * initLayout, applyColumns and updateTitle, then refreshes the grid.
 */
package obmevo.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.widget.WidgetUtils;

import java.util.List;

public abstract class PhotoGridFragment extends BaseFragment implements Analytics.EventSource {

    /**
     * Assigned before initLayout() runs, so subclasses can configure the grid from there.
     */
    protected GridView gridView;

    /**
     * Computed once in onCreateView and handed to applyColumns each time the fragment resumes or
     * is shown again.
     */
    private int columnCount;

    /**
     * Static, so it is evaluated once when the class is initialized and shared by every instance
     * and subclass.
     */
    protected static int itemWidth = ScreenUtils.dpToPxRounded(136);

    /**
     * An empty array used only as a monitor; loadNextPage holds it while loading, and subclasses
     * can synchronize on it too.
     */
    protected final byte[] lock = {};

    protected abstract void updateTitle();
    protected abstract void initLayout();
    protected abstract View getItemView(int position, View view, ViewGroup viewGroup);
    /**
     * Its size is the offset for the next page, and the adapter reads count and items from it on
     * every call.
     */
    protected abstract List<?> getItems();
    protected abstract AdapterView.OnItemClickListener createItemClickListener();
    /**
     * Returns true when the list changed, which is the only case in which loadNextPage refreshes
     * the adapter.
     */
    protected abstract boolean loadItems(int offset, int maxCount) throws DatabaseException;
    protected abstract void applyColumns(int count) throws DatabaseException;

    protected GridAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result of super is replaced by the inflated layout; if inflation throws, the catch
        // reports the error and super's view is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.fragment_photos, container, false);

            gridView = (GridView) view.findViewById(R.id.view_list);
            // Blocking focus on cell children keeps them from taking the touches that fire the
            // grid's item click listener.
            gridView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
            initLayout();

            columnCount = WidgetUtils.columnsFor(128);
            adapter = new GridAdapter();

            gridView.setAdapter(adapter);
            gridView.setNumColumns(columnCount);
            gridView.setOnItemClickListener(createItemClickListener());
            // This listener is the only trigger for loadNextPage in this class.
            gridView.setOnScrollListener(scrollListener);

            setHasOptionsMenu(true);

        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            initLayout();
            // A DatabaseException from here is reported by the catch, and super.onResume() still
            // runs afterwards.
            applyColumns(columnCount);
            updateTitle();
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            // Layout, columns and title are refreshed only when the fragment is shown again.
            if (!hidden) {
                initLayout();
                applyColumns(columnCount);
                updateTitle();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------

    protected ImageView createSeparator(int resId) {
        ImageView myImage = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = ScreenUtils.getTenDp();
        params.rightMargin = ScreenUtils.getTenDp();
        myImage.setLayoutParams(params);
        myImage.setBackgroundResource(resId);
        myImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return myImage;
    }

    /**
     * Pages from the current list size: with 50 items loaded it asks for up to 25 items starting
     * at offset 50.
     */
    protected void loadNextPage() throws DatabaseException {
        boolean isChanged = false;
        // Only the load runs under the lock; the adapter refresh happens after the lock is
        // released.
        synchronized (lock) {
            isChanged = loadItems(getItems().size(), 25);
        }
        if (isChanged)
            adapter.notifyDataSetChanged();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private int firstVisible;
        private int visibleCount;
        private int totalCount;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                // Only stored here; the scroll-state callback decides whether to load.
                this.firstVisible = firstVisibleItem;
                this.visibleCount = visibleItemCount;
                this.totalCount = totalItemCount;
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            try {
                // With first 40, visible 10 and total 50, the sum equals the total, so stopping
                // the scroll loads the next page. Before any onScroll call all three fields are
                // zero, so this check also passes.
                if (this.firstVisible + this.visibleCount == this.totalCount && scrollState == SCROLL_STATE_IDLE) {
                    loadNextPage();
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    //-----------------------------------------------------------------------------------------------------------------

    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when items are inserted ahead
            // of it.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            try {
                // If getItemView throws, the error is reported and the incoming view is returned
                // unchanged.
                view = getItemView(position, view, viewGroup);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return view;
        }
    }
}
