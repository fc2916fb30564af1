package androidx.appcompat.app;

import android.app.Activity;

/** Stand-in for androidx.appcompat's AppCompatActivity (not served here): the framework's Activity and its action bar. */
public class AppCompatActivity extends Activity {
    /**
     * A new, never-null wrapper on each call, unlike appcompat.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
