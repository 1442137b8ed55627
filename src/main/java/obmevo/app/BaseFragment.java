package obmevo.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cmsp.obmevo.controller.ErrorReporter;

/**
 * Base Fragment
 */

public abstract class BaseFragment extends android.support.v4.b.p {

    //region Variables
    protected final String tag = this.getClass().getSimpleName();

    //Activity
    protected MainActivity activity;
    //endregion

    //region Create
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Init Activity
        activity = (MainActivity)k();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view. Subclasses supply their own.
        return null;
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void v() {
        // Refresh Banner
        try {
            // Banner failures are reported so that super.v() still runs.
            activity.refreshBanner();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

        super.v();
    }

    @Override
    public void c(boolean hidden) {
        try {
            // Exceptions from the base class are reported rather than propagated to the caller.
            super.c(hidden);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void w() {
        super.w();
    }

    @Override
    public void f() {
        super.f();
    }

    @Override
    public void g() {
        super.g();
    }

    @Override
    public void x() {
        super.x();
        // The fragment is handed to the ref watcher after the base call. When no watcher is
        // configured this is a no-op.
        appMain.getRefWatcher().watch(this);
    }

    //endregion
}
