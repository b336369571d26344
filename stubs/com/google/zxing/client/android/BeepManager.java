// Stand-in for zxing-android-embedded's com.google.zxing.client.android.BeepManager: the beep and
// vibration are device outputs; this keeps only whether they are on and open.
package com.google.zxing.client.android;

import android.app.Activity;

public final class BeepManager {
    private final Activity activity;
    private boolean open;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        open = !activity.isFinishing();
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (open) {
            android.util.Log.d("BeepManager", "beep");
        }
    }

    public synchronized void close() {
        open = false;
    }
}
