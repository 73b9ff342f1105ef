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
    private static AppSession activeSession;
    private static StatusCallback callback;
    private static boolean triggerAutoLogin;

    private final SessionType sessionType;
    private String sessionKey;
    private boolean registrationComplete;
    private boolean loginIntercept;

    public AppSession(SessionType sessionType) {
        this.sessionType = sessionType;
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
        if (triggerAutoLogin && isLoggedIn()) {
            triggerAutoLogin = false;
            forceRefresh = true;
            callback.onSessionStateChange(State.OPENED, null, activeSession.sessionType);
        }
    }

    public static void logout(Activity activity) {
        activeSession = null;
        if (callback != null) callback.onSessionStateChange(State.CLOSED, null, null);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void webViewCompleteLogin(MultiMap params) {
        sessionKey = params.getString("session_key");
        logout = false;
    }

    public void setRegistrationComplete(boolean complete) {
        registrationComplete = complete;
    }

    public void setLoginIntercept(boolean intercept) {
        loginIntercept = intercept;
    }
}
