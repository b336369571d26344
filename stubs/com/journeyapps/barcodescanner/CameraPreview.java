// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.CameraPreview. There is no
// camera here: the "camera" is the image file named by the system property evdavan.scan.image.
// resume() opens it (a missing or unreadable file is a camera error), pause() closes it; state
// changes reach the listeners on the main thread, as the real camera reports them.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends FrameLayout {
    public static final String IMAGE_PROPERTY = "evdavan.scan.image";

    public interface StateListener {
        void previewSized();

        void previewStarted();

        void previewStopped();

        void cameraError(Exception error);
    }

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StateListener> stateListeners = new ArrayList<StateListener>();
    private boolean previewActive;
    private int openCount;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void resume() {
        final int open = ++openCount;
        final String path = System.getProperty(IMAGE_PROPERTY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (open != openCount) {
                            return;
                        }
                        if (frame == null) {
                            Exception error = new IOException("camera not available: " + path);
                            for (StateListener listener : new ArrayList<StateListener>(stateListeners)) {
                                listener.cameraError(error);
                            }
                            return;
                        }
                        previewActive = true;
                        for (StateListener listener : new ArrayList<StateListener>(stateListeners)) {
                            listener.previewSized();
                            listener.previewStarted();
                        }
                        // Only this one frame is decoded per resume(); the library's BarcodeView
                        // keeps decoding camera preview frames until pause().
                        onFrame(frame);
                    }
                });
            }
        }).start();
    }

    public void pause() {
        openCount++;
        if (previewActive) {
            previewActive = false;
            for (StateListener listener : new ArrayList<StateListener>(stateListeners)) {
                listener.previewStopped();
            }
        }
    }

    /**
     * One preview frame, on the main thread.
     */
    protected void onFrame(Bitmap frame) {
    }
}
