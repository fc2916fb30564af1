package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.util.Log;

/** Stand-in for the analytics service's measurement client (not served here): logs what it is handed. */
public class t2_2 {
    public void G(String source, String name, Bundle params) {
        Log.i("Measurement", "event " + source + " " + name + " " + params);
    }

    public void e(String source, String name, Object value, boolean setByApp) {
        Log.i("Measurement", "property " + source + " " + name + "=" + value);
    }

    public void d(boolean enabled) {
        Log.i("Measurement", "enabled " + enabled);
    }
}
