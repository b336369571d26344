/*
 * Drives a continuous barcode scanner: each decoded result beeps, pauses scanning, and either goes
 * to the server through ScanLoginTask or gets a rescan dialog straight away. A server reply either
 * switches to PcLoginConfirmFragment, carrying the game name and the scanned text as arguments, or
 * shows a non-cancellable TipsDialogFragment wired to RescanClickListener. onInitView must run
 * before onResume and onPause, because it injects barcodeView and creates beepManager, which both
 * lifecycle methods use. The camera and the beep resources are held only while the fragment is
 * resumed, and camera errors lead out of the screen through onBackPressed.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ScanLoginInfo;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

/**
 * Scans continuously and sends codes that match the login check path to the server. The result
 * either opens PcLoginConfirmFragment or shows a dialog offering a rescan.
 */
public class ScanCodeFragment extends BaseFragment {

    /**
     * Filled by ViewInjector from the "barcode_scanner" id in onInitView, and every other use in
     * this class depends on that injection having happened first.
     */
    @ViewId(name = "barcode_scanner", type = "id")
    DecoratedBarcodeView barcodeView;


    /**
     * Created in onInitView with the hosting activity, closed in onPause and given fresh prefs in
     * onResume, so it is reused across pauses rather than rebuilt.
     */
    private BeepManager beepManager;
    /**
     * Registered through decodeContinuous in onInitView, so it fires for every decoded result
     * while the camera is running, not just once.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {


        @Override
        public final void barcodeResult(BarcodeResult result) {
            // The beep comes before the text is checked, so the user gets the same feedback for
            // accepted and rejected codes.
            beepManager.playBeepSoundAndVibrate();
            // decodeContinuous keeps delivering results, so scanning is paused while the request
            // or dialog is pending.
            barcodeView.pause();
            // Only text containing the check path reaches the server. Anything else gets the
            // wrong-client dialog right away, without a request.
            if (result.getText().contains("https://user.example/qr/qrCheck")) {
                // The full scanned text is kept by the task as qrValue and later forwarded
                // unchanged to the confirm screen.
                new ScanLoginTask(mContext, result.getText()).start();
            } else {
                String tip = ResourceHelper.getString(mContext, "lib_use_proper_client_scan");
                String title = ResourceHelper.getString(mContext, "lib_scan_failed");
                String button = ResourceHelper.getString(mContext, "lib_rescan");
                // The titled variant is used here, so the dialog shows the "lib_scan_failed" title
                // above the tip.
                TipsDialogFragment dialogFragment1 = TipsDialogFragment.newInstance(mContext, title, tip, button);
                dialogFragment1.setClickListener(new RescanClickListener(ScanCodeFragment.this));
                // Because the dialog cannot be cancelled, its rescan button is the only way out,
                // and the scanner stays paused from the call above until then.
                dialogFragment1.setCancelable(false);
                dialogFragment1.show(ScanCodeFragment.this.getActivity().getSupportFragmentManager(), "tipsDialog");
            }
            // Logged under the "code" tag after whichever branch ran, including text that was
            // rejected locally.
            LogUtil.debug("code", result.getText());
        }

        @Override
        public final void possibleResultPoints(List<ResultPoint> list) {
        }
    };
    /**
     * Added to the inner barcode view in onInitView; the three preview callbacks are empty, so
     * only cameraError reacts.
     */
    private final CameraPreview.StateListener previewStateListener = new CameraPreview.StateListener() {
        @Override
        public void previewSized() {
        }

        @Override
        public void previewStarted() {
        }

        @Override
        public void previewStopped() {
        }

        // Camera errors are reported as a permission problem. The dialog's only button leaves the
        // screen through onBackPressed.
        @Override
        public void cameraError(Exception error) {
            String title = ResourceHelper.getString(mContext, "lib_scan_failed");
            String tip = ResourceHelper.getString(mContext, "lib_has_no_permissions");
            String button = ResourceHelper.getString(mContext, "zxing_button_ok");
            TipsDialogFragment dialogFragment1 = TipsDialogFragment.newInstance(mContext, title, tip, button);
            dialogFragment1.setClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    onBackPressed();
                }
            });
            dialogFragment1.setCancelable(false);
            dialogFragment1.show(getActivity().getSupportFragmentManager(), "tipsDialog");
        }
    };

    @Override
    protected void onInitData() {
        // Passing true makes one layout serve both orientations, whereas the confirm screen passes
        // false.
        setIsSameLayoutBetweenLandAndPort(true);
        setFragmentSize(FULL_FRAGMENT_DIALOG);
    }

    @Override
    protected void onInitTitle(boolean hasBack) {
        // The hasBack argument is ignored and true is always passed up, so this screen always has
        // a back control.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_scan_code_title"));
        // The title is capped at 240 dp, converted to pixels for the current screen density.
        mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 240));
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_scan_code", "layout"), null);
        ViewInjector.inject(this, contentView);
        // Decoding is set up here, but the camera runs only between onResume and onPause.
        barcodeView.decodeContinuous(barcodeCallback);
        barcodeView.getBarcodeView().addStateListener(previewStateListener);
        beepManager = new BeepManager(mActivity);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera resumes with the fragment. Beep prefs are reloaded because onPause closed the
        // BeepManager.
        barcodeView.resume();
        beepManager.updatePrefs();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera and the beep resources while the fragment is not in the foreground.
        barcodeView.pause();
        beepManager.close();
    }

    private final class ScanLoginTask extends BaseHttpTask {
        /**
         * Set to the fragment's mContext when the task is built, and used both for the API client
         * and for the account lookup.
         */
        private Context context;
        private String qrValue;

        @Override
        protected final Object doInBackground(Object[] args) {
            // Uses the account that is current when the request runs.
            return new ApiClient(context).checkQrCode(CorePlatform.getInstance().getCurrentAccount(context), qrValue);
        }

        public ScanLoginTask(Context context, String qr) {
            // The base task gets the "lib_loading_wait_msg" text together with the context.
            super(context, ResourceHelper.getString(context, "lib_loading_wait_msg"));
            this.context = context;
            qrValue = qr;
        }


        @Override
        protected final void onSucceed(ApiResult<?> result) {
            // The base handling runs first, then the decision between the confirm screen and the
            // dialog.
            super.onSucceed(result);
            // The cast expects checkQrCode to return ScanLoginInfo as its data.
            ScanLoginInfo scanLoginInfo = (ScanLoginInfo) result.getData();
            // Only login codes go on to confirmation. The argument keys must match those read in
            // PcLoginConfirmFragment.onInitData.
            if (scanLoginInfo.isLoginCode()) {
                Bundle arguments = new Bundle();
                arguments.putString("scan_code_gamename", scanLoginInfo.getGameName());
                arguments.putString("scan_code_qrvalue", qrValue);
                // switchFragment moves on to the confirm screen with the two arguments, and that
                // screen's own poll and confirm flow takes over.
                ScanCodeFragment.this.switchFragment(PcLoginConfirmFragment.class, arguments);
            } else {
                String tip = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_only_support_login_qrcode");
                String scanFailed = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_scan_failed");
                String rescan = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_rescan");
                TipsDialogFragment dialogFragment = TipsDialogFragment.newInstance(ScanCodeFragment.this.mContext, scanFailed, tip, rescan);
                dialogFragment.setClickListener(new RescanClickListener(ScanCodeFragment.this));
                dialogFragment.setCancelable(false);
                dialogFragment.show(ScanCodeFragment.this.getActivity().getSupportFragmentManager(), "tipsDialog");
            }
        }

        @Override
        protected final void onFailed(ApiResult<?> result) {
            // The base failure handling runs before the dialog is chosen, matching onSucceed.
            super.onFailed(result);
            // Every failure shows a titled, non-cancellable dialog whose button leads to a rescan.
            // Only the tip differs: codes 102 and 199 each get their own, and anything else gets
            // the wrong-client text.
            switch (result.getCode()) {
                case 102: {
                    String tip = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_refresh_and_rescan");
                    String scanFailed = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_scan_failed");
                    String rescan = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_rescan");
                    TipsDialogFragment dialogFragment1 = TipsDialogFragment.newInstance(ScanCodeFragment.this.mContext, scanFailed, tip, rescan);
                    dialogFragment1.setClickListener(new RescanClickListener(ScanCodeFragment.this));
                    dialogFragment1.setCancelable(false);
                    dialogFragment1.show(ScanCodeFragment.this.getActivity().getSupportFragmentManager(), "tipsDialog");
                    break;
                }
                case 199: {
                    String tip = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_pay_not_support");
                    String scanFailed2 = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_scan_failed");
                    String rescan2 = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_rescan");
                    TipsDialogFragment dialogFragment2 = TipsDialogFragment.newInstance(ScanCodeFragment.this.mContext, scanFailed2, tip, rescan2);
                    dialogFragment2.setClickListener(new RescanClickListener(ScanCodeFragment.this));
                    dialogFragment2.setCancelable(false);
                    dialogFragment2.show(ScanCodeFragment.this.getActivity().getSupportFragmentManager(), "tipsDialog");
                    break;
                }
                default: {
                    // This branch looks the string up with the task's context, which is the same
                    // mContext the task was built with, so the text matches the other lookups.
                    String tip = ResourceHelper.getString(context, "lib_use_proper_client_scan");
                    String scanFailed3 = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_scan_failed");
                    String rescan3 = ResourceHelper.getString(ScanCodeFragment.this.mContext, "lib_rescan");
                    TipsDialogFragment dialogFragment3 = TipsDialogFragment.newInstance(ScanCodeFragment.this.mContext, scanFailed3, tip, rescan3);
                    dialogFragment3.setClickListener(new RescanClickListener(ScanCodeFragment.this));
                    dialogFragment3.setCancelable(false);
                    dialogFragment3.show(ScanCodeFragment.this.getActivity().getSupportFragmentManager(), "tipsDialog");
                    break;
                }
            }
        }

        /**
         * Left empty so the base task shows no message of its own; the dialogs in onSucceed and
         * onFailed are the only feedback.
         */
        @Override
        protected final void showResponseMessage(ApiResult<?> result) {
        }
    }
}
