/*
 * Hosts the app's main screen: a navigation drawer of menu entries, a toolbar, an ad banner and
 * interstitial, and a content area where album and photo fragments are stacked. onCreate builds
 * the drawer and the ads, then passes any change-notification extras from launch through
 * handleIntentExtras to a sorted album or photo list, and falls back to the albums list when there
 * are none. Every screen switch goes through showFragment, which hides currentFragment and adds or
 * reshows a fragment by tag on the back stack. The back-stack listener and onBackPressed keep
 * currentFragment in step with that stack. Ad counters held in AppSettings are compared against
 * ConfigManager thresholds in checkInterstitial after friend selections and other activity
 * results.
 */
package obmevo.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmsp.obmevo.controller.AlarmReceiver;
import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.PhotoDownloadManager;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.PhotoStats;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.project.ProjectStore;
import cmsp.obmevo.project.SortPreferences;
import cmsp.obmevo.task.FetchUserTask;
import cmsp.sdk.ads.BannerAd;
import cmsp.sdk.ads.InterstitialAd;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.MemoryException;
import cmsp.sdk.forms.AppChooser;
import cmsp.sdk.forms.ContactUsFragment;
import cmsp.sdk.forms.UpdateManager;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util2.IntentHelper;
import cmsp.sdk.util2.ScreenUtils;

import java.security.InvalidParameterException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Simple class name, used in debug logs and as part of the labels passed to the AlarmReceiver
     * start and stop calls.
     */
    private final String logTag = getClass().getSimpleName();

    private DrawerLayout drawerLayout;
    private LinearLayout drawerPanel;
    private Toolbar toolbar;
    private LinearLayout toolbarCustomer;
    private FragmentManager fragmentManager;

    /**
     * Set by the first back press on the root screen; a second press while it is true exits. It is
     * cleared after 2000 ms and on every onResume.
     */
    private boolean exitPending = false;
    /**
     * These three are fetched once, when the activity object is constructed, so they are in place
     * before onCreate runs; promptState is the same object that is later written back through
     * session.setLoginResult.
     */
    private ConfigManager config = ConfigManager.getInstance2();
    private AppSettings session = AppSettings.getInstance();
    private PhotoStats promptState = ErrorReporter.getInstance().getPhotoStats();
    private InterstitialAd interstitialAd;
    private BannerAd adBanner;
    private ImageView userPicture;
    /**
     * Fragment now visible in main_content. showFragment sets it at once because commit runs
     * later, and the back-stack listener replaces it after each stack change, including pops.
     */
    private Fragment currentFragment = null;
    /**
     * This order is the drawer order: both the adapter's getView and OnItemClickHandler index this
     * array by list position, so reordering entries needs no other change, but each entry needs a
     * case in the click switch to do anything.
     */
    private Integer[] menuItems = {
            R.string.main_menu_my_album,
            R.string.main_menu_my_photo,
            R.string.main_menu_tag_me_photo,
            R.string.main_menu_friend_comment_photo,
            R.string.main_menu_friend_like_photo,
            R.string.main_menu_friend_together_photo,
            R.string.main_menu_edit_photo,
            R.string.menu_support_us,
            R.string.menu_share_to,
            R.string.main_menu_fans_page,
            R.string.menu_contact_us,
            R.string.main_menu_file_transfer_viewer,
            R.string.main_menu_option,
            R.string.main_menu_logout,
            R.string.main_menu_exit
    };

    public Toolbar getToolbar() {
        return toolbar;
    }

    public LinearLayout getToolbarCustomer() {
        return toolbarCustomer;
    }

    /**
     * Notice shown by the transfer list when its last task has gone.
     */
    public Toast getAllFinishedToast() {
        // Builds a fresh Toast on each call without showing it; the caller must call show.
        return Toast.makeText(this, R.string.message_file_transfer_all_finished, Toast.LENGTH_SHORT);
    }

    public void refreshBanner() {
        // adBanner is created only late in onCreate, so a call before then, or after onCreate
        // stopped early, does nothing.
        if (adBanner != null) {
            adBanner.refresh();
        }
    }

    public void checkInterstitial() {
        // Three counters are checked in this order, and at most one ad shows per call. A counter
        // is reset only when its ad actually shows; if the ad is not loaded, the count keeps
        // growing and the next call tries again. Example: with a view-photo timer of 5 and a count
        // of 7, the first branch shows the ad and zeroes that count.
        if (session.getAdsViewPhotoCount() >= config.getPageViewPhotoTimer()
                && interstitialAd.isLoaded()) {
            session.resetAdsViewPhotoCount();
            interstitialAd.show(null);
        } else if (session.getAdsClickSortCount() >= config.getClickSortTimer()
                && interstitialAd.isLoaded()) {
            // The sort-click and friend-select branches both reset both of those counters, so an
            // ad from either restarts both counts; the view-photo count is left alone.
            session.resetAdsClickSortCount();
            session.resetAdsSelectFriendCount();
            interstitialAd.show(null);
        } else if (session.getAdsSelectFriendCount() >= config.getSelectFriendTimer()
                && interstitialAd.isLoaded()) {
            session.resetAdsClickSortCount();
            session.resetAdsSelectFriendCount();
            interstitialAd.show(null);
        }
    }

    public static void launch(FragmentActivity context,
                              int tableId, String id, int changeType) {
        // The extra keys must match those handleIntentExtras reads; all three must be present, or
        // the extras are ignored and the albums list opens.
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtra("TABLE_ID", tableId);
        notifyIntent.putExtra("OBJECT_ID", id);
        notifyIntent.putExtra("CHANGE_TYPE", changeType);
        // This flag marks the launch as not user-initiated, so the activity being covered does not
        // get onUserLeaveHint.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(notifyIntent);
    }

    protected void openAlbums() {
        Fragment fragment = new AlbumsFragment();
        String tag = AlbumsFragment.fragmentName();
        // Uses the fixed albums tag, so a second call reshows the existing albums fragment and
        // drops the new instance.
        showFragment(fragment, tag);
    }

    /**
     * The tag comes from albumId, so each album gets its own back-stack entry, and
     * showFragment finds an existing one by that tag.
     */
    protected void openAlbumPhotos(String albumId) {
        String tag = AlbumPhotosFragment.makeTag(albumId);
        Fragment fragment = AlbumPhotosFragment.newInstance(albumId);
        showFragment(fragment, tag);
    }

    protected void openTransferTasks() {
        // When a transfer-list fragment already exists under this tag, showFragment reshows it and
        // discards this new instance.
        Fragment fragment = new PhotoTasksFragment();
        String tag = PhotoTasksFragment.getFragmentName();
        showFragment(fragment, tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup is inside one try: an exception at any step is reported, and every later
        // step, including ad creation and intent routing, is skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            ErrorReporter.getInstance().migrateDatabase(true);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerPanel = (LinearLayout) findViewById(R.id.main_drawer);
            TextView userName = (TextView) findViewById(R.id.main_user_name);
            userPicture = (ImageView) findViewById(R.id.main_user_picture);
            final ListView menuList = (ListView) findViewById(R.id.main_menu_list);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarCustomer = (LinearLayout) findViewById(R.id.toolbar_customer);

            // The toolbar becomes the action bar before the drawer toggle is built against it, so
            // the toggle can place its icon there.
            setSupportActionBar(toolbar);
            fragmentManager = getSupportFragmentManager();
            // Pops happen without showFragment, so this listener is what keeps currentFragment
            // pointing at the top fragment after back navigation.
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    currentFragment = IntentHelper.getLastFragment(fragmentManager);
                    Log.d(logTag, String.format(Locale.US, "new stack fragment:%s, top:%s",
                            IntentHelper.getFragmentNames(fragmentManager),
                            IntentHelper.getLastFragmentName(fragmentManager)));
                }
            });

            User logonUser = AppSettings.getInstance().getProfile();
            userName.setText(logonUser.getName());
            GlideHelper.getRequestManager(AndroidUtils.getAppContext())
                    .load(logonUser.getPictureUrl()).centerCrop().into(userPicture);
            final AppChooser appChooser = new AppChooser();
            // Rows are bound to string resource ids; super.getView fills text1 with the Integer's
            // text, which the resource text then overwrites.
            menuList.setAdapter(new ArrayAdapter<Integer>(this,
                    android.R.layout.simple_list_item_1, menuItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final int item = menuItems[position];
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setText(item);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Both minimum heights are zeroed so the fixed 48 dp height below is not
                    // pushed up by the list item layout's own minimum.
                    text.setMinHeight(0);
                    text.setMinimumHeight(0);
                    text.setHeight(ScreenUtils.dpToPx(48));

                    // Rows are recycled through convertView, so every branch sets the enabled
                    // state explicitly; otherwise a reused row could stay disabled. Support-us is
                    // off when no store apps are found, and edit-photo is off when no projects
                    // exist.
                    if (item == R.string.menu_support_us) {
                        if (appChooser.getApps().size() == 0) {
                            view.setEnabled(false);
                        } else {
                            view.setEnabled(true);
                        }
                    } else if (item == R.string.main_menu_edit_photo) {
                        if (ProjectStore.listProjects().size() == 0) {
                            view.setEnabled(false);
                        } else {
                            view.setEnabled(true);
                        }
                    } else {
                        view.setEnabled(true);
                    }
                    return view;
                }
            });
            menuList.setOnItemClickListener(new OnItemClickHandler());

            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.openDrawer, R.string.closeDrawer) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    ((ArrayAdapter) menuList.getAdapter()).notifyDataSetChanged();
                    super.onDrawerOpened(drawerView);
                }
            };
            // syncState aligns the toggle's icon with the drawer's current open or closed state.
            actionBarDrawerToggle.syncState();
            drawerLayout.addDrawerListener(actionBarDrawerToggle);

            int requestFlag;
            // requestFlag maps gender to 1 for male, 2 for female and 0 for any other string, such
            // as an empty one, and the same value goes to both the interstitial and the banner.
            // getGender must be non-null here, since equals is called on it.
            if (logonUser.getGender().equals("male")) {
                requestFlag = 1;
            } else if (logonUser.getGender().equals("female")) {
                requestFlag = 2;
            } else {
                requestFlag = 0;
            }
            interstitialAd = ErrorReporter.getInstance().createInterstitial(requestFlag);

            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.ads_banner);
            // The banner is built after requestFlag so it gets the same gender value as the
            // interstitial.
            adBanner = new BannerAd(bannerLayout, config.getAdmobBannerId())
                    .setGender(requestFlag)
                    .setAdSizeType(0);

            // Shows the first fragment: either the one matching the launch extras or the albums
            // list.
            handleIntentExtras();

            AlarmReceiver.start(MainActivity.class.getName() + ".onCreate");
            // UpdateManager gets optionsCallback, which opens the options screen, before
            // promptUpdate runs.
            UpdateManager.getInstance().setCallback(optionsCallback);
            UpdateManager.getInstance().promptUpdate(this, config);
            // The incremented launch count drives both prompts below. A prompt appears only when
            // the count is a multiple of getCheckStartupTimes; with 5, that is runs 5, 10 and 15.
            long runTimes = session.incrementStartupTimes();
            //prompt to support-us after the app launched.
            if (promptState.getSupportUsTime() == null) {
                // Support-us is asked first; once its time is set, later launches fall through to
                // the rate-app branch instead.
                if (runTimes % config.getCheckStartupTimes() == 0) {
                    appChooser.show(this, R.string.prompt_support_us, new Action() {
                        @Override
                        public void run() {
                            try {
                                ErrorReporter.getInstance().updateSupportUsTime();
                            } catch (Exception ne) {
                                ErrorReporter.getInstance().report(ne);
                            }
                        }
                    });
                    // The time is marked and saved right after the chooser is shown, whatever the
                    // user picks, so this prompt does not appear on later launches.
                    promptState.setSupportUsTime("stop");
                    session.setLoginResult(promptState);
                }
            } else if (promptState.getLikeFansPageTime() == null) {
                if (runTimes % config.getCheckStartupTimes() == 0) {
                    // Shown on qualifying launches for as long as getLikeFansPageTime stays null.
                    ErrorReporter.getInstance().promptRateApp(this);
                }
            }
        } catch (Exception ne) {
            ErrorReporter.getInstance().report(ne);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        try {
            // The alarm is started before super.onStart, with a label naming this callback.
            AlarmReceiver.start(logTag + ".onStart");
        } catch (Exception ne) {
            ErrorReporter.getInstance().report(ne);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        try {
            // A pending exit confirmation does not survive leaving and returning, so the first
            // back press after resuming only shows the toast again.
            this.exitPending = false;
            refreshBanner();
        } catch (Exception ne) {
            ErrorReporter.getInstance().report(ne);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            // With a non-empty Facebook id the alarm is stopped; with no id, the TaskManager is
            // marked as in background instead.
            String profileId = AppSettings.getInstance().getFacebookId();
            if (!TextUtils.isEmpty(profileId)) {
                AlarmReceiver.stop(logTag + ".onStop");
            } else {
                TaskManager.getInstance().setInBackground(true);
            }
        } catch (Exception ne) {
            ErrorReporter.getInstance().report(ne);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Inside try, so if onCreate stopped before the banner existed, the resulting
            // exception is reported rather than thrown.
            adBanner.destroy();
        } catch (Exception ne) {
            ErrorReporter.getInstance().report(ne);
        }
        super.onDestroy();
        appMain.getRefWatcher().watch(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 only rechecks the ad counters; 101 to 103 each handle a friend chosen in a selection
        // screen and differ only in which fragment they open.
        switch (requestCode) {
            case 100: {
                try {
                    checkInterstitial();
                } catch (Exception ne) {
                    ErrorReporter.getInstance().report(ne);
                }
                break;
            }

            case 101: {
                try {
                    // Only RESULT_OK is handled, and a cancel does nothing. data must be non-null
                    // here, and a missing PhotoCount defaults to 0.
                    if (resultCode == RESULT_OK) {
                        // The friend-select count rises before checkInterstitial, so this
                        // selection counts toward the threshold in the same call.
                        AppSettings.getInstance().incrementAdsSelectFriendCount();
                        String profileId = data.getStringExtra("UserId");
                        int total = data.getIntExtra("PhotoCount", 0);
                        // The tag derives from profileId, so choosing the same friend again
                        // reshows the existing fragment instead of adding another.
                        String tag = FriendCommentPhotosFragment.makeTag(profileId);
                        Fragment commentPhotos = FriendCommentPhotosFragment.newInstance(profileId, total);
                        showFragment(commentPhotos, tag);
                        // A FetchUserTask for the chosen friend is queued and started alongside
                        // the new screen.
                        FetchUserTask task = new FetchUserTask(profileId);
                        TaskManager.getInstance().addTask(task, 2).start();
                        checkInterstitial();
                    }
                } catch (Exception ne) {
                    ErrorReporter.getInstance().report(ne);
                }
                break;
            }

            case 102: {
                try {
                    if (resultCode == RESULT_OK) {
                        // Same steps as the comment-photos case, opening the like-photos list for
                        // the chosen friend.
                        AppSettings.getInstance().incrementAdsSelectFriendCount();
                        String profileId = data.getStringExtra("UserId");
                        int total = data.getIntExtra("PhotoCount", 0);
                        String tag = FriendLikePhotosFragment.makeTag(profileId);
                        Fragment likePhotos = FriendLikePhotosFragment.newInstance(profileId, total);
                        showFragment(likePhotos, tag);
                        FetchUserTask task = new FetchUserTask(profileId);
                        TaskManager.getInstance().addTask(task, 2).start();
                        checkInterstitial();
                    }
                } catch (Exception ne) {
                    ErrorReporter.getInstance().report(ne);
                }
                break;
            }

            case 103: {
                try {
                    if (resultCode == RESULT_OK) {
                        // Same steps again, opening TogetherPhotosFragment for the chosen friend.
                        AppSettings.getInstance().incrementAdsSelectFriendCount();
                        String profileId = data.getStringExtra("UserId");
                        int total = data.getIntExtra("PhotoCount", 0);
                        String tag = TogetherPhotosFragment.getFragmentTag(profileId);
                        Fragment togetherPhotos = TogetherPhotosFragment.newInstance(profileId, total);
                        showFragment(togetherPhotos, tag);
                        FetchUserTask task = new FetchUserTask(profileId);
                        TaskManager.getInstance().addTask(task, 2).start();
                        checkInterstitial();
                    }
                } catch (Exception ne) {
                    ErrorReporter.getInstance().report(ne);
                }
                break;
            }
        }
    }

    /**
     * Checks run in order: the drawer panel first, then the case where the back stack holds one entry,
     * which never pops, then the general case. That last case hides currentFragment with the exit
     * animation before popping.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(drawerPanel)) {
                drawerLayout.closeDrawers();
            } else if (fragmentManager.getBackStackEntryCount() == 1) {
                //Exit.
                if (exitPending) {
                    exitApp();
                } else {
                    exitPending = true;
                    AndroidUtils.showToast(R.string.message_press_click_exit, Toast.LENGTH_SHORT);
                    // postDelayed runs the reset on the main thread through the toolbar's handler,
                    // the same thread as this method.
                    toolbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            } else {
                // If currentFragment is null, the pop still runs, just without the hide animation.
                if (currentFragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_no_change, R.anim.fragment_out_from_right_side);
                    transaction.hide(currentFragment);
                    // commitAllowingStateLoss lets this hide go through even after state has been
                    // saved, unlike the plain commit used in showFragment.
                    transaction.commitAllowingStateLoss();
                }
                // popBackStack is asynchronous; the back-stack listener then updates
                // currentFragment to the new top.
                fragmentManager.popBackStack();
            }
        } catch (Exception ne) {
            ErrorReporter.getInstance().report(ne);
        }
    }

    private void handleIntentExtras() throws DatabaseException {
        // The database is fetched before the extras are checked, so a DatabaseException here
        // reaches onCreate's catch even on a plain launch.
        ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();

        // All three extras must be present; if any one is missing, the default albums list opens.
        if (getIntent().hasExtra("TABLE_ID") && getIntent().hasExtra("OBJECT_ID")
                && getIntent().hasExtra("CHANGE_TYPE")) {
            int tableId = getIntent().getIntExtra("TABLE_ID", 0);
            String objectId = getIntent().getStringExtra("OBJECT_ID");
            int changeType = getIntent().getIntExtra("CHANGE_TYPE", 0);

            // Each branch sets the matching list's sort settings before showing it, so the
            // fragment opens already sorted, with objectId as the last selected id.
            if (tableId == 2) {
                //Album.
                applySortOrder(session.getAlbumSort(), objectId, changeType);
                Fragment fragment = new AlbumsFragment();
                String tag = AlbumsFragment.fragmentName();
                showFragment(fragment, tag);
            } else if (tableId == 3) {
                //Photo.
                Photo photo = db.photoDao().findById(objectId);
                if (photo != null) {
                    String albumId = photo.getAlbumId();
                    if (!TextUtils.isEmpty(albumId)) {
                        applySortOrder(session.getMyPhotoSort(), objectId, changeType);
                        showFragment(new MyPhotosFragment(), MyPhotosFragment.getFragmentName());
                    } else {
                        applySortOrder(session.getTagPhotoSort(), objectId, changeType);
                        showFragment(new TagPhotosFragment(), TagPhotosFragment.getFragmentName());
                    }
                } else {
                    //Invalid photo.
                    showFragment(new AlbumsFragment(), AlbumsFragment.fragmentName());
                    // An unknown photo still shows the albums list, and the table and object ids
                    // are reported in the exception message.
                    ErrorReporter.getInstance().report(new InvalidParameterException("table id:"
                            + tableId + ",object id:" + objectId));
                }
            } else {
                //Invalid table id.
                showFragment(new AlbumsFragment(), AlbumsFragment.fragmentName());
                ErrorReporter.getInstance().report(new InvalidParameterException("table id:" + tableId));
            }
            // Extras are removed after handling, so a later call on this same intent takes the
            // default branch rather than repeating the routing.
            getIntent().removeExtra("TABLE_ID");
            getIntent().removeExtra("OBJECT_ID");
            getIntent().removeExtra("CHANGE_TYPE");
        } else {
            showFragment(new AlbumsFragment(), AlbumsFragment.fragmentName());
        }
    }

    private void applySortOrder(SortPreferences preferences, String objectId, int changeType) {
        // lastSelectedId is set whatever changeType is. Example: changeType 3 sets
        // menu_sort_by_comment_time_z_a; a changeType outside 1 to 3 leaves the existing sort
        // order unchanged.
        preferences.setLastSelectedId(objectId);
        if (changeType == 2) {
            preferences.setSortOrder(R.id.menu_sort_by_like);
        } else if (changeType == 3) {
            preferences.setSortOrder(R.id.menu_sort_by_comment_time_z_a);
        } else if (changeType == 1) {
            preferences.setSortOrder(R.id.menu_sort_by_created_time_z_a);
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        // The tag decides reuse: a fragment already added under it is shown again and the fragment
        // argument is dropped; otherwise the argument is added under that tag.
        Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
        if (targetFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                // setCustomAnimations applies to operations added after it, so the hide uses this
                // first set and the add below uses the second.
                transaction.setCustomAnimations(R.anim.fragment_no_change, R.anim.fragment_out_from_right_side,
                        R.anim.fragment_in_from_right_side, R.anim.fragment_no_change);
                transaction.hide(currentFragment);
            }
            transaction.setCustomAnimations(R.anim.fragment_in_from_right_side, R.anim.fragment_no_change,
                    R.anim.fragment_in_from_right_side, R.anim.fragment_no_change);
            transaction.add(R.id.main_content, fragment, tag);
            // Every call adds a back-stack entry, so popping reverses both the hide and the add or
            // show of this transaction.
            transaction.addToBackStack(tag);
            transaction.commit();
            // Set now because commit is queued; code that runs before the transaction executes
            // already sees the new fragment.
            currentFragment = fragment;
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                transaction.setCustomAnimations(R.anim.fragment_no_change, R.anim.fragment_out_from_right_side,
                        R.anim.fragment_in_from_right_side, R.anim.fragment_no_change);
                transaction.hide(currentFragment);
            }
            transaction.setCustomAnimations(R.anim.fragment_in_from_right_side, R.anim.fragment_no_change,
                    R.anim.fragment_in_from_right_side, R.anim.fragment_no_change);
            transaction.show(targetFragment);
            // Reshowing also pushes an entry, so the stack can hold several entries with the same
            // tag.
            transaction.addToBackStack(tag);
            transaction.commit();
            currentFragment = targetFragment;
        }
    }

    private void exitApp() {
        // The alarm and background flags are set first, since killProcess ends the process at
        // once, without further lifecycle callbacks.
        AlarmReceiver.stop(logTag + ".exit");
        TaskManager.getInstance().setInBackground(true);
        PhotoDownloadManager.getInstance().setInBackground(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * getDatabase runs first. If it throws, no menu action runs and the exception is reported.
     * After any item, drawerLayout.closeDrawer is called with the panel, including for items that start
     * another activity.
     */
    private class OnItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ErrorReporter.getInstance().getDatabase();
                // Cases are matched by resource id, not by position, so their order here need not
                // follow menuItems.
                switch (menuItems[position]) {
                    case R.string.main_menu_my_album:
                        Analytics.logEvent("Open_My_Albums");
                        showFragment(new AlbumsFragment(), AlbumsFragment.fragmentName());
                        break;

                    case R.string.main_menu_my_photo:
                        Analytics.logEvent("Open_My_Photos");
                        showFragment(new MyPhotosFragment(), MyPhotosFragment.getFragmentName());
                        break;

                    case R.string.main_menu_tag_me_photo:
                        Analytics.logEvent("Open_Tag_Me_Photos");
                        showFragment(new TagPhotosFragment(), TagPhotosFragment.getFragmentName());
                        break;

                    case R.string.main_menu_friend_comment_photo:
                        // The three friend items open selection activities; a chosen friend comes
                        // back through onActivityResult, which shows the matching list.
                        SelectFriendByCommentActivity.start(MainActivity.this, getString(R.string.select_friend));
                        break;

                    case R.string.main_menu_friend_together_photo:
                        SelectFriendByTogetherActivity.start(MainActivity.this, getString(R.string.select_friend));
                        break;

                    case R.string.main_menu_friend_like_photo:
                        SelectFriendByLikeActivity.start(MainActivity.this, getString(R.string.select_friend));
                        break;

                    case R.string.main_menu_edit_photo:
                        Analytics.logEvent("Open_Edit_Photos");
                        showFragment(new EditPhotosFragment(), EditPhotosFragment.getFragmentName());
                        break;

                    case R.string.main_menu_fans_page:
                        // The fans-page time is recorded before the page is opened.
                        ErrorReporter.getInstance().updateLikeFansPageTime();
                        IntentHelper.openFacebookPage(MainActivity.this, ConfigManager.getInstance2().getFansPageId());
                        break;

                    case R.string.main_menu_file_transfer_viewer:
                        Analytics.logEvent("Open_File_Transfer_Tasks");
                        openTransferTasks();
                        break;

                    case R.string.menu_share_to:
                        String title = getString(R.string.app_name);
                        String message = "Google Play\n" +
                                "https://play.google.com/store/apps/details?id=cmsp.obmevo.ii";
                        IntentHelper.shareText(MainActivity.this, title, message, null);
                        break;

                    case R.string.main_menu_option:
                        showFragment(new OptionFragment(), OptionFragment.getFragmentName());
                        break;

                    case R.string.menu_support_us:
                        AppChooser appChooser = new AppChooser();
                        // One store app opens its link directly; several show a chooser whose
                        // callback records the support-us time; none does nothing, matching the
                        // disabled row in getView.
                        if (appChooser.getApps().size() == 1) {
                            AndroidUtils.openStoreLink(appChooser.getApps().get(0));
                        } else if (appChooser.getApps().size() > 1) {
                            appChooser.show(MainActivity.this, R.string.chioce_support_us_store,
                                    new Action() {
                                        @Override
                                        public void run() {
                                            try {
                                                ErrorReporter.getInstance().updateSupportUsTime();
                                            } catch (Exception ne) {
                                                ErrorReporter.getInstance().report(ne);
                                            }
                                        }
                                    }
                            );
                        }
                        break;

                    case R.string.main_menu_logout:
                        // The session is cleared and the Facebook SDK logged out before
                        // LoginActivity starts; finish then removes this activity.
                        session.clearAll();
                        com.facebook.login.LoginManager.getInstance().logOut();
                        startActivity(new Intent(AndroidUtils.getAppContext(), LoginActivity.class));
                        finish();
                        break;

                    case R.string.main_menu_exit:
                        exitApp();
                        break;
                    case R.string.menu_contact_us:
                        // The contact form is prefilled with the logged-in profile's name and
                        // email.
                        ContactUsFragment fragment = ContactUsFragment.newInstance(AppSettings.getInstance().getProfile().getName(),
                                AppSettings.getInstance().getProfile().getEmail());
                        showFragment(fragment, ContactUsFragment.getFragmentTag());
                        break;
                }
                drawerLayout.closeDrawer(drawerPanel);
            } catch (Exception ne) {
                ErrorReporter.getInstance().report(ne);
            }
        }
    }

    /**
     * Initialized along with the activity object, so it already exists when onCreate hands it to
     * UpdateManager; it opens the options screen through the same showFragment path as the menu.
     */
    private Action optionsCallback = new Action() {
        @Override
        public void run() {
            try {
                showFragment(new OptionFragment(), OptionFragment.getFragmentName());
            } catch (Exception ne) {
                ErrorReporter.getInstance().report(ne);
            }
        }
    };

    @Override
    public void onLowMemory() {
        // In the foreground, the low-memory event is reported and flushed; in the background, only
        // the alarm is stopped.
        if (AndroidUtils.isAppInForeground()) {
            ErrorReporter.getInstance().report(new MemoryException("onLowMemory"));
            ErrorReporter.getInstance().flush();
        } else {
            AlarmReceiver.stop(logTag + ".onLowMemory");
        }

        super.onLowMemory();
    }
}
