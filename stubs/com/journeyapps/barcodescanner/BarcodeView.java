// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.BarcodeView: decodes the
// preview frames of the CameraPreview stand-in with the real zxing core (QR codes) and hands each
// code to the callback while continuous decoding is on.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

public class BarcodeView extends CameraPreview {
    private BarcodeCallback callback;

    public BarcodeView(Context context) {
        super(context);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFrame(Bitmap frame) {
        if (callback == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            callback.barcodeResult(new BarcodeResult(result));
        } catch (ReaderException e) {
            // No code in this frame.
            callback.possibleResultPoints(Arrays.asList(new com.google.zxing.ResultPoint[0]));
        }
    }
}
