// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.BarcodeCallback (an AAR that
// needs a camera): receives what the scanner view decoded.
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);

    void possibleResultPoints(List<ResultPoint> resultPoints);
}
