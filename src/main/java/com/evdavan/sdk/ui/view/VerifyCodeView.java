/*
 * Wraps one numeric EditText limited to six characters and reports after every text change whether
 * the entry is complete. A change that leaves exactly six characters calls inputComplete. Any
 * other length, including an empty field, calls invalidContent, so the listener hears about every
 * keystroke, not only when completeness changes.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 验证码输入框：输满位数时通知完成，删减后通知内容无效
 */
public class VerifyCodeView extends LinearLayout {
    private static final int CODE_LENGTH = 6;
    private final EditText mEditText;
    private InputCompleteListener mListener;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at six, so the completion check never sees a longer entry.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set are not reported later.
                if (mListener == null) {
                    return;
                }
                if (s.length() == CODE_LENGTH) {
                    mListener.inputComplete();
                } else {
                    mListener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    public String getEditContent() {
        return mEditText.getText().toString();
    }

    public void clear() {
        // Clearing goes through the text watcher, so a set listener is told invalidContent.
        mEditText.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the container alone does not reach its child, so the inner EditText is
        // switched along with it.
        mEditText.setEnabled(enabled);
    }
}
