/*
 * Shows a scrolling list of users in a dialog, loaded page by page. onCreateDialog builds the view
 * through setupViews, which calls the subclass's createContentView and wires the shared users
 * list, the adapter and the scroll listener; the adapter gets each row from the subclass's
 * getItemView. The base class never adds to users: subclasses fetch pages in loadUsers and append
 * the results. reloadUsers empties the list and fetches again on resume and on each FriendsLoader
 * notification. Listeners on FriendsLoader and FacebookPhotoSyncManager are added in onCreate and
 * removed in onDismiss, which then runs dismissCallback.
 */
package cmsp.obmevo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import obmevo.app.appMain;
import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.FacebookPhotoSyncManager;
import cmsp.obmevo.controller.FriendsLoader;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.Size;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.IntentHelper;
import cmsp.sdk.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseUserDialog extends DialogFragment {
    protected final String logTag = BaseUserDialog.class.getSimpleName();

    /**
     * Optional action run from onDismiss after both listeners are removed; when left null, nothing
     * runs.
     */
    protected Action dismissCallback = null;

    /**
     * Registered with FriendsLoader in onCreate; each notification fetches again from offset 0
     * through reloadUsers, and any exception is reported instead of being thrown back to the
     * loader.
     */
    private Action refreshCallback = new Action() {
        @Override
        public void run() {
            try {
                reloadUsers();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    };

    /**
     * Registered with FacebookPhotoSyncManager; hides the progress bar by posting the change to
     * the activity's UI thread, so it can be called from any thread, and does nothing when the
     * layout has no progress bar.
     */
    private Action progressCallback = new Action() {
        @Override
        public void run() {
            if(progressBar != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    protected BaseUserDialog() {
    }

    /**
     * Adds the fragment under the tag "dialog_fragment" in its own transaction; commit is
     * asynchronous, so the dialog appears once the fragment manager runs the transaction.
     */
    public void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, "dialog_fragment");
        ft.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        try {
            // Row image size is a 72dp square converted to pixels; subclasses read it when binding
            // rows, so it is set before the view that holds those rows is built.
            int pixels = ScreenUtils.dpToPxRounded(72);
            imageSize = new Size(pixels, pixels);

            // setupViews creates users and the adapter, so everything that later reads users
            // depends on this call having run.
            View view = setupViews();
            builder.setView(view);

            // Runs at most once a day while the user table is empty
            if (FacebookPhotoSyncManager.getInstance().isRunning()) {
                String currentDate = DateUtils.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd");

                boolean emptyData = ErrorReporter.getInstance().getDatabase().userDao().count() == 0;

                boolean hasRequested = false;
                if (emptyData) {
                    String requestDate = AppSettings.getInstance().getRequestFbUserDate();

                    // Only an exact match with today's formatted date counts as already requested;
                    // an empty or older stored date lets the request go ahead while the user table
                    // is empty.
                    hasRequested = !TextUtils.isEmpty(requestDate) && requestDate.equals(currentDate);
                }

                boolean needRequest = emptyData && !hasRequested;
                // Saving today's date as the friends loader starts makes a later dialog on the same day
                // see hasRequested as true. The isRunning check avoids starting it twice.
                if (needRequest && !FriendsLoader.getInstance().isRunning()) {
                    FriendsLoader.getInstance().start();
                    AppSettings.getInstance().setRequestFbUserDate(currentDate);
                }
            }
        } catch (Exception ex) {
            // Any failure while building the view or checking the request is reported, and a
            // dialog is still created, possibly without its content view.
            ErrorReporter.getInstance().report(ex);
        }

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate; these two additions must stay paired with the removals
        // in onDismiss.
        FriendsLoader.getInstance().addListener(refreshCallback);
        FacebookPhotoSyncManager.getInstance().addListener(progressCallback);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            // Every resume fetches the loaded rows again, so the list shows data that changed
            // while the dialog was hidden; failures are reported, not thrown.
            reloadUsers();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FriendsLoader.getInstance().removeListener(refreshCallback);
        FacebookPhotoSyncManager.getInstance().removeListener(progressCallback);

        // Runs after both listeners are gone and before the fragment's own dismissal handling.
        if (dismissCallback != null) {
            dismissCallback.run();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hands the destroyed fragment to the app's ref watcher once super.onDestroy has finished.
        appMain.getRefWatcher().watch(this);
    }

    /**
     * Starts loading count users from offset; implementations add the results to users and call
     * refreshList, possibly later and asynchronously.
     */
    protected abstract void loadUsers(int offset, int count) throws TaskException;

    /**
     * The returned layout must contain image_back and list_user, which setupViews uses without
     * null checks; request_facebook_running is optional.
     */
    protected abstract View createContentView();

    /**
     * Builds or recycles the row for users.get(position); the adapter's getView calls it.
     */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * Fetches at least as many rows as are loaded, with a floor of 25, starting from offset 0.
     * Example: 40 loaded rows reload as loadUsers(0, 40), and 3 rows reload as loadUsers(0, 25).
     * users is cleared first so the reloaded rows are not appended after the old ones, and it must
     * already exist, as created by setupViews.
     */
    private void reloadUsers() throws TaskException {
        int count = users.size();
        int minCount = 25;
        count = (count > minCount ? count : minCount);

        //reset list
        users.clear();

        //reload
        loadUsers(0, count);
    }

    private View setupViews() {
        View view = createContentView();

        // The progress bar is optional, and every use checks it for null.
        progressBar = (ProgressBar) view.findViewById(R.id.request_facebook_running);
        if(progressBar != null) {
            if(FacebookPhotoSyncManager.getInstance().isRunning()) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        ImageView bt = (ImageView) view.findViewById(R.id.image_back);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (ListView) view.findViewById(R.id.list_user);
        // users and the adapter are created once per dialog view and shared with subclasses
        // through users and refreshList.
        users = new ArrayList<>();
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        // Child views in the rows cannot take focus, so the list keeps it.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnScrollListener(scrollListener);

        return view;
    }

    /**
     * Call after changing users so the list redraws; needs the adapter created in setupViews.
     */
    protected void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads a UserViewHolder from the clicked view's tag, so that view's tag must be its holder;
     * opens the Facebook page for that holder's user id.
     */
    protected View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                //Collect log
                Analytics.logEvent("FB_Users", "View_Friend");

                UserViewHolder tag = (UserViewHolder) v.getTag();

                IntentHelper.openFacebookPage(getActivity(), tag.getUser().getId());
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int location) {
            return users.get(location);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay stable across reloads or sorts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    }

    // Loads the next page once the list is scrolled to its end
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        // Last values reported by onScroll; all three are 0 until the list first reports a scroll.
        private int firstVisible;
        private int visibleCount;
        private int totalCount;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try{
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            } catch (Exception ex){
                ErrorReporter.getInstance().report(ex);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            try{
                // True when the last visible row is the last row. Example: first 20 with 5 visible
                // and 25 in total gives 25 == 25, so once scrolling stops, the next 25 rows are
                // requested from offset users.size().
                boolean loadMore = (firstVisible + visibleCount) == totalCount;

                if(loadMore && scrollState == SCROLL_STATE_IDLE) {
                    final int itemLastIndex = users.size();
                    final int count = 25;
                    loadUsers(itemLastIndex, count);
                }
            } catch (Exception ex){
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    /**
     * Rows shown by the adapter; null until setupViews runs. Subclasses add to it and must call
     * refreshList afterwards.
     */
    protected List<UserItem> users;
    /**
     * A 72dp square in pixels, set in onCreateDialog.
     */
    protected Size imageSize;

    protected ListView listView;
    private UserAdapter adapter;

    /**
     * Null when the layout has no request_facebook_running view.
     */
    ProgressBar progressBar;
}
