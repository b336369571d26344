// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.BarcodeResult: one code
// decoded by the real zxing core.
package com.journeyapps.barcodescanner;

import com.google.zxing.Result;

public class BarcodeResult {
    protected final Result mResult;

    public BarcodeResult(Result result) {
        mResult = result;
    }

    public String getText() {
        return mResult.getText();
    }
}
