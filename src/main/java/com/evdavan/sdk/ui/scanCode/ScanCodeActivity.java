/*
 * Host activity for the QR scan flow. startScanCode puts the ScanCodeFragment class into the
 * intent, onInitData reads it back into mFragmentClazz, and onInitViews switches to that fragment.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

public class ScanCodeActivity extends BaseActivity {
    private static final String TAG = ScanCodeActivity.class.getSimpleName();

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz");
    }

    @Override
    protected void onInitViews() {
        switchFragment(mFragmentClazz, null);
    }

    public static void startScanCode(Context context) {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra("fragmentClazz", ScanCodeFragment.class);
        // NEW_TASK lets the activity be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
