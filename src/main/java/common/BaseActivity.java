/*
 * Gives subclasses one place to switch the window's horizontal and indeterminate progress bars. A
 * single Runnable posted to the decor view hides the horizontal bar after a delay. Hiding the bar
 * by hand removes that Runnable, so no pending timeout is left queued.
 */
package common;

import androidx.appcompat.app.AppCompatActivity;

// Actividad base: muestra u oculta el progreso de la ventana que pide onCreate
public class BaseActivity extends AppCompatActivity {
    private final Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            setProgressVisible(false);
        }
    };

    public void setProgressVisible(boolean visible) {
        setProgressBarVisibility(visible);
        if (!visible)
            getWindow().getDecorView().removeCallbacks(hideProgress);
    }

    public void setIndeterminateProgressVisible(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    // Oculta el progreso si pasado ese tiempo sigue visible
    public void setProgressTimeout(long ms) {
        getWindow().getDecorView().postDelayed(hideProgress, ms);
    }
}
