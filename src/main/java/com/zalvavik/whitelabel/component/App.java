/*
 * Application subclass that exposes process-wide static state: the application as a Context, a
 * selected bundle id, a popup-shown flag, and flags read from boolean resources. instance is set
 * in onCreate. getContext, toastMsg, isMaster and isZalvavik therefore need the application to
 * have been created first.
 */
package com.zalvavik.whitelabel.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;

public class App extends Application {

    private static App instance;
    private static int bundleId;
    private static boolean popupShownOnce;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static void toastMsg(String message, int duration) {
        Toast.makeText(instance, message, duration).show();
    }

    public static void setBundleId(int id) {
        bundleId = id;
    }

    public static int getBundleId() {
        return bundleId;
    }

    public static void resetBundleId() {
        // Zero means no bundle is selected, the same value getBundleId returns before any set.
        bundleId = 0;
    }

    public static boolean isMaster() {
        return instance.getResources().getBoolean(R.bool.setting_master);
    }

    public static boolean isZalvavik() {
        return instance.getResources().getBoolean(R.bool.setting_zalvavik);
    }

    public static void setPopupVisible(boolean visible) {
    }

    public static void setPopupShownOnce(boolean shown) {
        popupShownOnce = shown;
    }

    public static boolean isPopupShownOnce() {
        return popupShownOnce;
    }

    public static void forceLogoutToggle(Activity activity, boolean forceLogout) {
        // Writes the shared AppSession.logout flag, which webViewCompleteLogin clears again.
        AppSession.logout = forceLogout;
    }
}
