/*
 * Common base for the app's fragments. It caches the host as MainActivity in onCreate, refreshes
 * the activity's banner on each resume, and hands each destroyed fragment to the application's
 * RefWatcher. Subclasses must call through these overrides; activity is set only after
 * super.onCreate, and no view is returned unless a subclass supplies one.
 */
package obmevo.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cmsp.obmevo.controller.ErrorReporter;

/**
 * Base Fragment
 */

public abstract class BaseFragment extends Fragment {

    //region Variables
    protected final String tag = this.getClass().getSimpleName();

    //Activity
    protected MainActivity activity;
    //endregion

    //region Create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity is assigned after this call, and a host that is not a MainActivity fails the
        // cast here.
        super.onCreate(savedInstanceState);

        // Init Activity
        activity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Refresh Banner
        try {
            // Banner failures are reported so that super.onResume() still runs.
            activity.refreshBanner();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            // An exception thrown by the superclass is reported and not passed on.
            super.onHiddenChanged(hidden);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; getRefWatcher returns RefWatcher.DISABLED when no watcher
        // has been set.
        appMain.getRefWatcher().watch(this);
    }

    //endregion
}
