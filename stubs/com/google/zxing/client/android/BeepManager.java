package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/** Stand-in for the barcode scanner's BeepManager (zxing's Android client, not served here): a short vibration, no sound. */
public class BeepManager {
    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always vibrates, unlike zxing, which checks the vibrate preference first.
     */
    public void playBeepSoundAndVibrate() {
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
    }
}
