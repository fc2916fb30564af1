package androidx.core.view;

import android.view.MenuItem;
import android.view.View;

/** Stand-in for androidx.core's MenuItemCompat (not served here): hands each call on to the framework's MenuItem. */
public class MenuItemCompat {
    public interface OnActionExpandListener extends MenuItem.OnActionExpandListener {
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }

    public static MenuItem setOnActionExpandListener(MenuItem item, OnActionExpandListener listener) {
        return item.setOnActionExpandListener(listener);
    }

    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }
}
