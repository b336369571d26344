/*
 * Shows the given strings as a list in a plain dialog. Tapping one dismisses the dialog and then
 * reports the tapped position, a zero-based index into options, to the listener if one is set.
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选项对话框：点中一项后关闭并回调其序号
 */
public class SelectDialog extends Dialog {
    private LibOnItemSelectedListener mListener;

    public interface LibOnItemSelectedListener {
        void onItemSelected(int index);
    }

    public SelectDialog(Context context, String[] options) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes on any tap, even when no listener is set.
                dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(position);
                }
            }
        });
        setContentView(listView);
    }

    public void setOnItemSelectedListener(LibOnItemSelectedListener listener) {
        mListener = listener;
    }
}
