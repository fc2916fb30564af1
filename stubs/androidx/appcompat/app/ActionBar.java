package androidx.appcompat.app;

import android.content.Context;
import android.widget.SpinnerAdapter;

/** Stand-in for androidx.appcompat's ActionBar (not served here): hands each call on to the framework's action bar. */
public class ActionBar {
    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

    public interface OnNavigationListener extends android.app.ActionBar.OnNavigationListener {
    }

    private final android.app.ActionBar bar;

    /**
     * Unlike appcompat, where ActionBar is abstract, this one is a concrete wrapper over the
     * framework bar.
     */
    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public Context getThemedContext() {
        return bar.getThemedContext();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setNavigationMode(int mode) {
        bar.setNavigationMode(mode);
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
        bar.setListNavigationCallbacks(adapter, callback);
    }
}
