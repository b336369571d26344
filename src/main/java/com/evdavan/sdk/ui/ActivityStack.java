/*
 * Keeps one process-wide registry of open activities so callers can find the most recently added
 * one or finish groups of them at once. Activities enter and leave only through addActivity and
 * removeActivity. The backing LinkedHashSet iterates in insertion order, and adding an activity
 * that is already present keeps its original position.
 */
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

    public final void addActivity(Activity activity) {
        activities.add(activity);
    }

    public final void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Walks the whole set and keeps the last element seen, so it returns the most recently
     * inserted activity still registered, or null when the set is empty.
     */
    public final Activity getTopActivity() {
        Activity top = null;
        Iterator<Activity> iterator = activities.iterator();
        do {
            if(!iterator.hasNext()) {
                return top;
            }

            top = iterator.next();
        } while(true);
    }

    public final void finishAll() {
        Iterator<Activity> iterator = activities.iterator();

        do {
            if(!iterator.hasNext()) {
                // The set is cleared only after the loop, because removing entries while the
                // iterator is live would make it throw ConcurrentModificationException.
                activities.clear();
                break;
            }

            iterator.next().finish();
        } while(true);
    }
    
    public final void finishLoginActivities() {
    	Iterator<Activity> iterator = activities.iterator();
    	// Matches are collected here and removed after iteration ends, so the activities set is
    	// never changed while its own iterator is in use.
    	HashSet<Activity> removeList = new HashSet<Activity>();
    	while (iterator.hasNext()) {
    	    Activity activity = iterator.next();
    	    if (activity instanceof ActivityStartAccount || activity instanceof ActivityLogin || activity instanceof ActivityRegister ||
    	    		activity instanceof ActivityAuthCode) {
    	        activity.finish();
    	        removeList.add(activity);
    	    }
    	}

    	Iterator<Activity> removeIterator = removeList.iterator();
    	while (removeIterator.hasNext()) {
    	    removeActivity(removeIterator.next());
    	}
    }
}
