package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook Android SDK 3.x Session. It logs in at once without a network: a new
 * session is opened with a fixed token, and permission requests are granted. Each change is
 * reported to the callbacks on the calling thread.
 */
public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;
        SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            this.defaultAudience = defaultAudience;
            return this;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI is ignored, so a session always opens, whereas the SDK returns null when
        // there is no cached token and login UI is not allowed.
        Session session = new Session();
        activeSession = session;
        if (callback != null) session.addCallback(callback);
        session.accessToken = "stand-in-access-token";
        session.setState(SessionState.OPENED);
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public void refreshPermissions() {
        if (isOpened()) setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This always returns false; the SDK returns true when it handles a login result.
        return false;
    }

    public void closeAndClearTokenInformation() {
        // Unlike the SDK, closing here sets the state directly, so no callback hears of it.
        accessToken = null;
        permissions.clear();
        state = SessionState.CLOSED;
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }
}
