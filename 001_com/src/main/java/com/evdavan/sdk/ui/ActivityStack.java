package com.evdavan.sdk.ui;

import android.app.Activity;

import com.evdavan.sdk.ui.login.ActivityAuthCode;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityRegister;
import com.evdavan.sdk.ui.login.ActivityStartAccount;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * Process-wide set of open activities, created eagerly. It keeps insertion order, and callers must add
 * and remove activities themselves.
 */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private HashSet<Activity> activities = new LinkedHashSet<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public final void addActivity(Activity pActivity) {
        activities.add(pActivity);
    }

    public final void removeActivity(Activity pActivity) {
        activities.remove(pActivity);
    }

    /**
     * Returns the last activity the set's iterator yields, or null when the set is empty.
     */
    public final Activity getTopActivity() {
        Object localObject = null;
        Iterator localIterator = activities.iterator();
        do {
            if(!localIterator.hasNext()) {
                return (Activity)localObject;
            }

            localObject = (Activity)localIterator.next();
        } while(true);
    }

    /**
     * Finishes every tracked activity, then empties the set in one step.
     */
    public final void finishAll() {
        Iterator localIterator = activities.iterator();

        do {
            if(!localIterator.hasNext()) {
                activities.clear();
                break;
            }

            ((Activity)localIterator.next()).finish();
        } while(true);
    }
    
    public final void finishLoginActivities() {
    	Iterator<Activity> localIterator = activities.iterator();
    	// Removals wait for a second pass because removing from the set while iterating it would
    	// throw ConcurrentModificationException.
    	HashSet removeList = new HashSet<Activity>();
    	while (localIterator.hasNext()) {
    	    Activity activity = (Activity) localIterator.next();
    	    if (activity instanceof ActivityStartAccount || activity instanceof ActivityLogin || activity instanceof ActivityRegister ||
    	    		activity instanceof ActivityAuthCode) {
    	        activity.finish();
    	        removeList.add(activity);
    	    }
    	}

    	Iterator<Activity> localIterator2 = removeList.iterator();
    	while (localIterator2.hasNext()) {
    		Activity activity2 = (Activity) localIterator2.next();
    	    removeActivity(activity2);
    	}
    }
}
