/*
 * Runs a share inside a blank, title-less full-screen activity. onCreate hands the share to
 * ShareDispatcher.startShare, and lifecycle callbacks pass the outcome back: onActivityResult goes
 * to handleQqResult and onNewIntent goes to handleWeiboResult. onRestart and onDestroy close a
 * pending WX or WX_MOMENT share as succeeded. A tap on the view finishes the activity only after a
 * grace period.
 */
package com.brimemex.oneshare.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class OneShareActivity extends Activity {

    private long startTime = 0L;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, OneShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Measured in System.nanoTime units, so 2,000,000,000 ns gives a two-second grace period
     * before a tap may close the screen.
     */
    private static final long INTERVAL = 2000000000L;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareDispatcher.INSTANCE.handleQqResult(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the view setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = new View(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.nanoTime();
                // taps only close the screen once INTERVAL has passed since it was created
                if (startTime == 0L || currentTime - startTime <= INTERVAL) {
                    return;
                }
                finish();
            }
        });

        setContentView(view);

        this.startTime = System.nanoTime();

        // Skipped when the activity is recreated from saved state, so a recreation does not launch
        // the same share a second time.
        if (savedInstanceState == null) {
            ShareDispatcher.INSTANCE.startShare(OneShareActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareDispatcher.INSTANCE.finishWechatShare();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareDispatcher.INSTANCE.handleWeiboResult(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ShareDispatcher.INSTANCE.resumeWechatShare(OneShareActivity.this);
    }
}
