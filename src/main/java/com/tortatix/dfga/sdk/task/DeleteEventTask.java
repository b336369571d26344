package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.utils.Logger;

/**
 * Deletes a single event off the main thread.
 */
public class DeleteEventTask extends AsyncTask<Void, Void, Boolean> {
	
    private final String TAG = "DeleteEventTask";
    private Context mContext;
    private Event mEvent;

    public DeleteEventTask(Context context,Event event ) {
        mContext = context;
        mEvent = event;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return DBManager.getInstance(mContext).deleteEvent(mEvent);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The outcome is only logged; a failed delete is not retried.
        if (aBoolean) {
            Logger.d(TAG,"DeleteEventTask----------success");
        } else {
        	Logger.e(TAG,"DeleteEventTask----------fail");
        }
    }
}
