/*
 * Schedules wake-up alarms that start UploadEventService with one of three actions, one per alarm
 * type: client log, monitor log, or both. startAlarm must run first, because it obtains the
 * AlarmManager and creates the PendingIntent for a type. Only types with a live PendingIntent are
 * rescheduled by repeatAlarm(Context) or cancelled by stopAlarm. On API 19 and above each alarm
 * fires once via setExact, so another run happens only when repeatAlarm(Context) or startAlarm is
 * called again; below 19 setRepeating keeps it going. Delays come from the interval, in seconds,
 * held by the client or monitor config.
 */
package com.tortatix.dfga.sdk.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tortatix.dfga.sdk.bean.Config;
import com.tortatix.dfga.sdk.common.AlarmType;
import com.tortatix.dfga.sdk.service.UploadEventService;
import com.tortatix.dfga.sdk.utils.Logger;

public class UploadStrategyManager {

    private static final String TAG = "UploadStrategyManager";

    private PendingIntent mClientLogPendingIntent;
    private PendingIntent mMonitorLogPendingIntent;
    private PendingIntent mClientAndMonitorPendingIntent;
    /**
     * Shared by all three types, so only the first startAlarm call of any type gets the 5-second
     * delay; later calls use the short delay.
     */
    private boolean mAppFirstStarted = true;

    /**
     * Static and set only in startAlarm; it stays null until the first startAlarm call.
     */
    private static AlarmManager mAlarmManager;
    private static UploadStrategyManager INSTANCE = null;

    private UploadStrategyManager() {
    }

    public static UploadStrategyManager getInstance() {
        if (INSTANCE == null) {
            synchronized (UploadStrategyManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UploadStrategyManager();
                }
            }


        }
        return INSTANCE;
    }

    /**
     * Schedules the next single alarm interval seconds from now; an interval of 60 gives a trigger
     * 60000 ms ahead. Below API 19 it does nothing, since setRepeating already repeats there.
     */
    private void repeatAlarm(Config config, PendingIntent pendingIntent) {
        long curr = System.currentTimeMillis();
        long trigger = curr + config.getInterval() * 1000;
        if (Build.VERSION.SDK_INT >= 19) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
        }
    }

    /**
     * True only after startAlarm has obtained the manager and while at least one type has been
     * started and not stopped.
     */
    public synchronized boolean isAlarmAlive() {
        return mAlarmManager != null && (mClientLogPendingIntent != null ||
                mMonitorLogPendingIntent != null || mClientAndMonitorPendingIntent != null);
    }

    /**
     * Reschedules each started type. The combined type uses the client log config's interval, the
     * same as in startAlarm.
     */
    public void repeatAlarm(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (mClientAndMonitorPendingIntent != null) {
                repeatAlarm(ClientLogConfigManager.INSTANCE.getConfig(context), mClientAndMonitorPendingIntent);
            }

            if (mClientLogPendingIntent != null) {
                repeatAlarm(ClientLogConfigManager.INSTANCE.getConfig(context), mClientLogPendingIntent);
            }

            if (mMonitorLogPendingIntent != null) {
                repeatAlarm(MonitorLogConfigManager.INSTANCE.getConfig(context), mMonitorLogPendingIntent);
            }

        }
    }

    /**
     * All three builders use request code 0, but their actions differ, so Android keeps them as
     * separate PendingIntents. A repeated call with the same action returns the existing one,
     * updated in place by FLAG_UPDATE_CURRENT.
     */
    private PendingIntent getClientPendingIntent(Context context) {
        Intent intent = new Intent(context, UploadEventService.class);
        intent.setAction("ClientLogUploadEventAction");
        return PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getMonitorUploadPendingIntent(Context context) {
        Intent intent = new Intent(context, UploadEventService.class);
        intent.setAction("MonitorLogUploadEventAction");
        return PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getClientAndMonitorUploadPendingIntent(Context context) {
        Intent intent = new Intent(context, UploadEventService.class);
        intent.setAction("ClientAndMonitorLogUploadEventAction");
        return PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starting a type that is already running yields an equal PendingIntent, so AlarmManager
     * replaces the pending alarm rather than adding a second one.
     */
    public synchronized void startAlarm(Context context, AlarmType alarmType) {

        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Config config = null;
        PendingIntent pendingIntent = null;
        // A type outside the three cases leaves config and pendingIntent null, so only the failure
        // log runs.
        switch (alarmType) {
            case CLIENT:
                mClientLogPendingIntent = getClientPendingIntent(context);
                config = ClientLogConfigManager.INSTANCE.getConfig(context);
                pendingIntent = mClientLogPendingIntent;
                break;
            case MONITOR:
                mMonitorLogPendingIntent = getMonitorUploadPendingIntent(context);
                config = MonitorLogConfigManager.INSTANCE.getConfig(context);
                pendingIntent = mMonitorLogPendingIntent;
                break;
            case CLIENT_AND_MONITOR:
                mClientAndMonitorPendingIntent = getClientAndMonitorUploadPendingIntent(context);
                config = ClientLogConfigManager.INSTANCE.getConfig(context);
                pendingIntent = mClientAndMonitorPendingIntent;
                break;
        }
        if (config != null && pendingIntent != null) {
            long curr = System.currentTimeMillis();
            long trigger = curr + 5000;
            // A fixed 1000 ms short delay for a later start on API 19 and above. Below API 19 the
            // repeat period is the config's interval.
            long interval = 1000;
            Logger.d(TAG, "startAlarm interval = " + interval);
            if (Build.VERSION.SDK_INT < 19) {
                //首个闹钟5秒后触发，之后按固定周期重复
                mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, config.getInterval() * 1000L, pendingIntent);
            } else {
                //只在第一次启动的时候采用5秒延迟，后续采用固定的短延迟
                if (mAppFirstStarted) {
                    // Example: a first start at time T fires at T+5000 ms, while a later
                    // startAlarm call for another type fires 1000 ms after that call.
                    mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
                    mAppFirstStarted = false;
                } else {
                    mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                            interval, pendingIntent);
                }
            }
        } else {
            Logger.d(TAG, "startAlarm failed");
        }
    }


    /**
     * Cancels only the given type and clears its field, so isAlarmAlive and repeatAlarm(Context)
     * stop counting it; stopping a type never started does nothing.
     */
    public synchronized void stopAlarm(AlarmType alarmType) {
        if (isAlarmAlive()) {
            switch (alarmType) {
                case CLIENT:
                    if (mClientLogPendingIntent != null) {
                        mAlarmManager.cancel(mClientLogPendingIntent);
                        mClientLogPendingIntent = null;
                    }
                    break;
                case MONITOR:
                    if (mMonitorLogPendingIntent != null) {
                        mAlarmManager.cancel(mMonitorLogPendingIntent);
                        mMonitorLogPendingIntent = null;
                    }
                    break;
                case CLIENT_AND_MONITOR:
                    if (mClientAndMonitorPendingIntent != null) {
                        mAlarmManager.cancel(mClientAndMonitorPendingIntent);
                        mClientAndMonitorPendingIntent = null;
                    }
                    break;
            }
        }
    }
}
