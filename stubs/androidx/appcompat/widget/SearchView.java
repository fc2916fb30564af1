/*
 * Unlike appcompat's SearchView, this one extends the framework widget.
 */
package androidx.appcompat.widget;

import android.content.Context;

/** Stand-in for androidx.appcompat's SearchView (not served here): the framework's SearchView. */
public class SearchView extends android.widget.SearchView {
    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }

    public SearchView(Context context) {
        super(context);
    }
}
