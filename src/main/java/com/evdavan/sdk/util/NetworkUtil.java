/*
 * A process-wide singleton that answers connectivity questions and can hold a Wi-Fi lock while an
 * account is signed in. isConnected requires a fully connected network, while isNetworkAvailable
 * also accepts one that is still connecting and can show a toast when there is none. The lock
 * follows a flag and the login state: setWifiPowerLockEnabled takes or releases it at once, and
 * onLogin and onLogout take and release it as the session changes.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.evdavan.sdk.CorePlatform;

/**
 * 网络状态; while logged in it can hold a wifi lock so the connection stays up.
 */
public final class NetworkUtil {

    private static NetworkUtil instance;

    private final Context context;
    private boolean wifiPowerLockEnabled;
    private WifiManager.WifiLock wifiLock;

    private NetworkUtil(Context context) {
        this.context = context;
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold an Activity. The first
            // caller's context is kept and later ones are ignored.
            instance = new NetworkUtil(context.getApplicationContext());
        }
        return instance;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network; both cases are treated
        // as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable(false);
    }

    /**
     * Whether a network is connected or connecting; showTips toasts the network error when not.
     */
    public boolean isNetworkAvailable(boolean showTips) {
        NetworkInfo info = activeNetwork();
        boolean available = info != null && info.isConnectedOrConnecting();
        if (!available && showTips) {
            // The message is looked up by name in the host package; if the resource is missing, id
            // is 0 and no toast is shown.
            int id = context.getResources().getIdentifier("lib_login_network_error", "string", context.getPackageName());
            if (id != 0) {
                Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
            }
        }
        return available;
    }

    /** Like isNetworkAvailable, telling the user when there is no network. */
    public boolean checkNetwork() {
        return isNetworkAvailable(true);
    }

    public void setWifiPowerLockEnabled(boolean enabled) {
        this.wifiPowerLockEnabled = enabled;
        // Disabling releases a held lock at once, while enabling takes it only if CorePlatform
        // reports a current account.
        if (!enabled) {
            onLogout();
        } else if (CorePlatform.getInstance().getCurrentAccount(context) != null) {
            onLogin();
        }
    }

    /** Takes the wifi lock when it is enabled. */
    public synchronized void onLogin() {
        // The null check keeps repeated onLogin calls from creating a second lock.
        if (wifiPowerLockEnabled && wifiLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                // High-performance mode keeps Wi-Fi fully active, and the tag names the lock for
                // the system.
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "evdavan_sdk");
                wifiLock.acquire();
            }
        }
    }

    /** Lets the wifi lock go. */
    public synchronized void onLogout() {
        if (wifiLock != null) {
            // release throws for a lock that is not held, so it is checked first.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = null;
        }
    }
}
