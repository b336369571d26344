/*
 * Starts a SubmitReplyTask for the trimmed reply text when the network is available, the text
 * passes checkReplyLength (which shows its own toast on failure), and no submit task is held or
 * the held one is cancelled.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

import com.evdavan.sdk.util.NetworkUtil;

final class ReplyClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    ReplyClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        if (NetworkUtil.getInstance(outer.mContext).isNetworkAvailable() && outer.checkReplyLength(outer.replyEdit.getText().toString().trim()) && (outer.submitTask == null || outer.submitTask.isCancelled())) {
            outer.submitTask = outer.new SubmitReplyTask(outer.replyEdit.getText().toString().trim());
            outer.submitTask.execute();
        }
    }
}
