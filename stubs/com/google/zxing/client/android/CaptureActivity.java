package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Stand-in for the barcode scanner's CaptureActivity (zxing's Android client, not served here).
 * There is no camera here: it draws no preview, and what the decoder reads reaches handleDecode.
 */
public class CaptureActivity extends Activity {
    /**
     * Empty here; zxing's version shows the decoded result.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
    }

    // Re-arms the reader; with no camera there is no preview to restart
    public void restartPreviewAfterDelay(long delayMS) {
    }
}
