/*
 * Fetches app info from the server on a background thread and, on the main thread, copies every
 * key/value pair into the activity's app-info preferences before reinitializing Skin. It then
 * starts push registration when push is enabled, Play Services is available and no registration id
 * is stored yet. A failed fetch stores nothing and skips Skin.initialize, but the push check still
 * runs with whatever Skin already holds.
 */
package com.solrotia.android.communicator.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.util.Skin;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;

final class AppInfoTask extends AsyncTask<Void, Void, HashMap<String, String>> {
    final LauncherActivity activity;
    
    AppInfoTask(final LauncherActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected HashMap<String, String> doInBackground(Void... voids) {
        HashMap<String, String> appInfo = null;
        
        try {
            Context context = activity.getApplicationContext();
            appInfo = new CwsAO(context).getAppInfo();
        } catch (Exception e) {
            appInfo = null;
        }

        return appInfo;
    }

    protected void onPostExecute(HashMap<String, String> appInfo) {
        if (appInfo != null) {
            SharedPreferences settings = activity.getAppInfoPreferences();
            SharedPreferences.Editor editor = settings.edit();

            for (String key : appInfo.keySet()) {
                editor.putString(key, appInfo.get(key));
            }
            
            // commit writes synchronously, so every value is saved before Skin.initialize runs.
            editor.commit();
            Skin.initialize(activity.getApplicationContext());
        }
        
        if (Skin.isPushEnabled() && activity.checkPlayServices()) {
            activity.gcm = GoogleCloudMessaging.getInstance(activity.appContext);
            activity.registrationId = activity.getAppInfoPreferences().getString(activity.registrationIdKey, "");
            // The empty default means no id is stored under registrationIdKey; only then does
            // registration start, so an existing id is reused.
            if (activity.registrationId.isEmpty()) {
                activity.registerInBackground();
            }
        }
    }
}
