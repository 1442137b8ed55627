/*
 * Shows a list of users in a paged ListView, under a toolbar that holds a progress spinner and
 * above a banner ad. Subclasses supply the extra toolbar views, the page loading into items, the
 * row views and a screen name; the inner adapter only reads items and passes row building to
 * getItemView. reload restarts the list from offset 0 on every onStart and every FriendsLoader
 * notification, and the scroll listener appends 25 more rows when scrolling stops at the end.
 * Listeners are added in onResume and removed in onPause, so loader callbacks reach the screen
 * only while it is resumed.
 */
package obmevo.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.FacebookPhotoSyncManager;
import cmsp.obmevo.controller.FriendsLoader;
import cmsp.obmevo.dialog.UserItem;
import cmsp.obmevo.dialog.UserViewHolder;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.ads.BannerAd;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.Size;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.IntentHelper;
import cmsp.sdk.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseUserListActivity extends AppCompatActivity {
    private static final String TAG = BaseUserListActivity.class.getSimpleName();
    private BannerAd adBanner;
    protected ListView listView;
    private UserAdapter adapter;
    /**
     * reload clears this list and only the subclass's loadPage refills it; the adapter reads it
     * directly, so after changing it refresh is needed before the ListView shows the change.
     */
    protected List<UserItem> items;
    /**
     * Square row image size in pixels, 72 dp on each side, converted for the current screen
     * density; it stays null until onCreate reaches that step.
     */
    protected Size imageSize;
    private ProgressBar progressBar;
    /**
     * Rebuilds the list whenever FriendsLoader notifies, keeping the number of rows already
     * shown.
     */
    private Action dataListener = new Action() {
        @Override
        public void run() {
            try {
                reload();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };
    /**
     * Opens the Facebook page of the clicked row's user. It works only on views whose tag is a
     * UserViewHolder; any other tag makes the cast throw, and the exception is reported instead of
     * crashing.
     */
    protected View.OnClickListener friendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Analytics.logEvent(getScreenName(), "View_Friend");
                UserViewHolder viewHolder = (UserViewHolder) view.getTag();
                IntentHelper.openFacebookPage(BaseUserListActivity.this, viewHolder.getUser().getId());
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };
    /**
     * Hides the toolbar spinner when FacebookPhotoSyncManager calls it; runOnUiThread makes the
     * visibility change run on the main thread whichever thread calls run.
     */
    private Action loadingListener = new Action() {
        @Override
        public void run() {
            if (progressBar != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_list);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            LinearLayout layoutToolbarItems = (LinearLayout) findViewById(R.id.toolbar_customer);
            setupToolbar(toolbar, layoutToolbarItems);
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseUserListActivity.this.setResult(Activity.RESULT_CANCELED);
                    BaseUserListActivity.this.finish();
                }
            });
            // 72 dp is converted to rounded pixels, so at a density of 2.0 the image size is 144 x
            // 144.
            int x = ScreenUtils.dpToPxRounded(72);
            int y = ScreenUtils.dpToPxRounded(72);
            imageSize = new Size(x, y);

            listView = (ListView) findViewById(R.id.list_user);
            items = new ArrayList<>();
            adapter = new UserAdapter();
            listView.setAdapter(adapter);
            listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            listView.setOnScrollListener(scrollListener);

            // The friends download is started only when the photo sync reports running, no user
            // rows are stored yet, and the stored request day differs from today's yyyy-MM-dd
            // string or is empty.
            if (FacebookPhotoSyncManager.getInstance().isRunning()) {
                String today = DateUtils.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd");

                boolean isMask = ErrorReporter.getInstance().getDatabase().userDao().count() == 0;
                if (isMask) {
                    // Only once per day
                    String lastCheck = AppSettings.getInstance().getRequestFbUserDate();
                    isMask = TextUtils.isEmpty(lastCheck) || !lastCheck.equals(today);
                }
                // The day is saved only when the loader is actually started, so a day on which the
                // loader was already busy does not count as the day's attempt.
                if (isMask && !FriendsLoader.getInstance().isRunning()) {
                    FriendsLoader.getInstance().start();
                    AppSettings.getInstance().setRequestFbUserDate(today);
                }
            }
            // The banner is created last, so an exception earlier in onCreate leaves adBanner
            // null; onResume and onDestroy wrap their banner calls in try/catch, so such a failure
            // is only reported.
            LinearLayout layoutAdsBanner = (LinearLayout) findViewById(R.id.ads_banner);
            adBanner = new BannerAd(layoutAdsBanner, ConfigManager.getInstance2().getAdmobBannerId());
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * The caller must add the result to the action bar afterwards. This only prepares the toolbar
     * and adds the progress bar and the screen's own views to its custom area.
     */
    private void setupToolbar(Toolbar toolbar, LinearLayout layoutToolbar) throws DatabaseException {
        // The title comes from the launching intent's "TITLE" extra; without it the title is null.
        toolbar.setNavigationIcon(R.drawable.previous_light);
        String title = getIntent().getStringExtra("TITLE");
        toolbar.setTitle(title);

        // The spinner is built here so that loadingListener can later hide it; it starts hidden
        // when the sync is already running and visible otherwise.
        progressBar = new ProgressBar(getBaseContext());
        layoutToolbar.addView(progressBar);

        if (FacebookPhotoSyncManager.getInstance().isRunning()) progressBar.setVisibility(View.GONE);
        else progressBar.setVisibility(View.VISIBLE);

        addToolbarViews(layoutToolbar);
    }

    protected abstract void addToolbarViews(LinearLayout layoutToolbar) throws DatabaseException;

    @Override
    public void onStart() {
        try {
            // Reloading before super.onStart means the list is rebuilt from the database each time
            // the screen becomes visible, not only when it is first created.
            reload();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        try {
            // Registration here is paired with removal in onPause, so each resume adds the
            // listeners exactly once.
            FriendsLoader.getInstance().addListener(dataListener);
            FacebookPhotoSyncManager.getInstance().addListener(loadingListener);
            // A sync that finished while paused is caught up here.
            if (FacebookPhotoSyncManager.getInstance().isRunning()) loadingListener.run();
            adBanner.refresh();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        FriendsLoader.getInstance().removeListener(dataListener);
        FacebookPhotoSyncManager.getInstance().removeListener(loadingListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            adBanner.destroy();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onDestroy();
        appMain.getRefWatcher().watch(this);
    }

    protected void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The rows already shown are reloaded, with 25 as the minimum: with 40 rows on screen it calls
     * loadPage(0, 40), with 10 rows it calls loadPage(0, 25). items is emptied first, so loadPage
     * must add every row again.
     */
    private void reload() throws DatabaseException, TaskException {
        int count = items.size();
        count = count > 25 ? count : 25;
        items.clear();
        loadPage(0, count);
    }

    protected abstract void loadPage(int offset, int count) throws DatabaseException, TaskException;

    /**
     * Keeps the latest positions from onScroll so that onScrollStateChanged, which gets no
     * positions of its own, can tell whether the list's last row is visible.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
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
                // Load the next page once the end of the list is reached and scrolling stopped
                if (this.firstVisible + this.visibleCount == this.totalCount && scrollState == SCROLL_STATE_IDLE) {
                    // The offset is the number of rows already held, so pages are appended in
                    // order with no gap, provided each loadPage appends to items.
                    int offset = items.size();
                    loadPage(offset, 25);
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }

        private int firstVisible;
        private int visibleCount;
        private int totalCount;
    };

    /**
     * Exposes items to the ListView and leaves row views entirely to the subclass through
     * getItemView.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids are not stable once reload rebuilds the
            // list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return getItemView(i, view, viewGroup);
        }
    }

    /**
     * Must return a view for items.get(i), reusing view when it is not null; the ListView calls
     * this for each visible row.
     */
    protected abstract View getItemView(int i, View view, ViewGroup viewGroup);

    protected abstract String getScreenName();
}
