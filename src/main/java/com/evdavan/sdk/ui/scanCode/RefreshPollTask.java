/*
 * Polling task owned by PcLoginConfirmFragment. Each time onPoll runs while the fragment is
 * attached, it shows a refresh-and-rescan dialog that cannot be cancelled. Its button is handled
 * by TipsButtonClickListener.
 */
package com.evdavan.sdk.ui.scanCode;

import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.PollingTask;

final class RefreshPollTask extends PollingTask {
    final PcLoginConfirmFragment fragment;
    RefreshPollTask(PcLoginConfirmFragment pcLoginConfirmFragment)
    {
        fragment = pcLoginConfirmFragment;
    }

    @Override
    public final void onPoll() {
        // Skips the dialog once the fragment is detached, since getActivity() then gives no
        // fragment manager to show it with.
        if (fragment.getActivity() != null) {
            String description = ResourceHelper.getString(fragment.mContext, "lib_refresh_and_rescan");
            String button = ResourceHelper.getString(fragment.mContext, "zxing_button_ok");
            TipsDialogFragment dialog = TipsDialogFragment.newInstanceWithoutTitle(fragment.mContext, description, button);
            dialog.setClickListener(new TipsButtonClickListener(fragment));
            dialog.setCancelable(false);
            dialog.show(fragment.getActivity().getSupportFragmentManager(), "tipsDialog");
        }
    }
}
