/*
 * One-button dialog fragment. The static factories store the title, content and button texts in
 * the arguments Bundle, and onCreateView inflates the layout, injects the views and fills them
 * from that Bundle. The button dismisses the dialog and then calls the listener given to
 * setClickListener. That listener is a plain field and not stored in the arguments, so only the
 * instance it was set on has it.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

public final class TipsDialogFragment extends DialogFragment {
    @ViewId(name = "lib_common_title", type = "id")
    private TextView titleView;
    @ViewId(name = "lib_common_content", type = "id")
    private TextView contentView;
    @ViewId(name = "lib_common_btn", type = "id")
    private Button confirmButton;
    /**
     * Package-private so ButtonClickListener can read it; when null, the button only dismisses.
     */
    View.OnClickListener clickListener;

    public static TipsDialogFragment newInstance(Context context, String title, String content, String button) {
        TipsDialogFragment tipsDialogFragment = new TipsDialogFragment();
        tipsDialogFragment.setStyle(2, ResourceHelper.getStyleId(context, "LibCommonDialog"));
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", title);
        bundle.putString("KEY_CONTENT", content);
        bundle.putString("KEY_BUTTON", button);
        tipsDialogFragment.setArguments(bundle);
        return tipsDialogFragment;
    }

    public static TipsDialogFragment newInstanceWithoutTitle(Context context, String content, String button) {
        TipsDialogFragment tipsDialogFragment = new TipsDialogFragment();
        tipsDialogFragment.setStyle(2, ResourceHelper.getStyleId(context, "LibCommonDialog"));
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CONTENT", content);
        bundle.putString("KEY_BUTTON", button);
        // False hides the title view. newInstance omits the key, and onCreateView reads a missing
        // key as true.
        bundle.putBoolean("KEY_HAS_TITLE", false);
        tipsDialogFragment.setArguments(bundle);
        return tipsDialogFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(ResourceHelper.getLayoutId(getActivity(), "lib_common_dialog_one_btn"), null);
        ViewInjector.inject(this, view);
        Bundle bundle = getArguments();
        // Missing keys fall back to empty strings, so in the title-less case the title view gets
        // empty text before it is hidden.
        titleView.setText(bundle.getString("KEY_TITLE", ""));
        contentView.setText(bundle.getString("KEY_CONTENT", ""));
        confirmButton.setText(bundle.getString("KEY_BUTTON", ""));
        if (bundle.getBoolean("KEY_HAS_TITLE", true)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Each inflation creates a new ButtonClickListener bound to this dialog.
        confirmButton.setOnClickListener(new ButtonClickListener(this));
        return view;
    }

    public final void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
