/*
 * Keeps the one active login session in static state. Constructing an AppSession makes it active,
 * webViewCompleteLogin stores its key, and logout clears it and restarts MainActivity as a fresh
 * task. Logged in means only that the active session's key is non-null. setTriggerAutoLogin arms a
 * flag that the next setStatusCallback consumes, reporting OPENED once.
 */
package com.zalvavik.whitelabel.session;

import android.app.Activity;
import android.content.Intent;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.MainActivity;

public class AppSession {

    public enum State { OPENED, CLOSED }

    public enum SessionType { EMAIL }

    public interface StatusCallback {
        void onSessionStateChange(State state, Exception exception, SessionType sessionType);
    }

    public static boolean logout;
    public static boolean forceRefresh;
    /**
     * Replaced on each constructor call, which drops the previous session and its key.
     */
    private static AppSession activeSession;
    private static boolean triggerAutoLogin;
    private static StatusCallback callback;

    private String sessionKey;

    public AppSession(SessionType sessionType) {
        activeSession = this;
    }

    public static AppSession getActiveSession() {
        return activeSession;
    }

    public static String curSessionKey() {
        return activeSession == null ? null : activeSession.sessionKey;
    }

    public static boolean isLoggedIn() {
        return curSessionKey() != null;
    }

    public static void setTriggerAutoLogin(boolean trigger) {
        triggerAutoLogin = trigger;
    }

    public static void setStatusCallback(StatusCallback statusCallback) {
        callback = statusCallback;
        // Fires only when the flag is armed and a key is present. It disarms first, so later
        // registrations don't repeat the callback.
        if (triggerAutoLogin && isLoggedIn()) {
            triggerAutoLogin = false;
            forceRefresh = true;
            callback.onSessionStateChange(State.OPENED, null, SessionType.EMAIL);
        }
    }

    public static void logout(Activity activity) {
        activeSession = null;
        // NEW_TASK with CLEAR_TASK removes the existing activity stack, so back can't return to a
        // screen from the old session.
        activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void webViewCompleteLogin(MultiMap params) {
        // A params map without session_key leaves the key null, which counts as logged out.
        sessionKey = params.getString("session_key");
        logout = false;
    }

    public void setRegistrationComplete(boolean complete) {
    }

    public void setLoginIntercept(boolean intercept) {
    }
}
