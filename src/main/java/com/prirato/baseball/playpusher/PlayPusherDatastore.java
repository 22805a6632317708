/*
 * Keeps the push module's persistent values in the app's default SharedPreferences: a random
 * device id, a stored token and a JSON-encoded payload list. Every instance reads the same
 * preferences, so values written through one instance are seen by the others. Writes use apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.prirato.baseball.playpusher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.UUID;

class PlayPusherDatastore 
{
    private static final String         APP_ACTIVE_KEY = "PlayPusher:AppActiveKey";
    private static final String         DEVICE_UUID = "Device:Uuid";
    private static final String         FIREBASE_TOKEN = "Firebase:Token";
    private SharedPreferences           sharedPreferences;
    private WeakReference<Context>      weakContext;

    public PlayPusherDatastore(Context context)
    {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.weakContext = new WeakReference<>(context);
    }

    private SharedPreferences.Editor getEditor()
    {
        return sharedPreferences.edit();
    }

    private SharedPreferences getPrefs()
    {
        return sharedPreferences;
    }

    public void clearDeviceUuid()
    {
        getEditor().remove(DEVICE_UUID).apply();
    }
    
    /**
     * Creates and saves a random UUID when no id is stored or the stored one is empty, so each
     * later call returns the same id until clearDeviceUuid removes it.
     */
    public String getDeviceUuid()
    {
        String uuid = getPrefs().getString(DEVICE_UUID, null);
        if (TextUtils.isEmpty(uuid))
        {
            uuid = UUID.randomUUID().toString();
            getEditor().putString(DEVICE_UUID, uuid).apply();
        }
        
        return uuid;
    }

    public String getFirebaseToken() {
        return getPrefs().getString(FIREBASE_TOKEN, null);
    }

    public void persistAppActiveKey(PlayPusherPayloadList pusherPayloadList)
    {
        SharedPreferences.Editor editor = null;
        if (pusherPayloadList == null)
        {
            editor = getEditor().remove(APP_ACTIVE_KEY);
        }
        else
        {
            // Uses a plain Gson without the date adapter; the short field names of
            // PlayPusherPayload become the JSON keys.
            editor = getEditor().putString(APP_ACTIVE_KEY, new Gson().toJson(pusherPayloadList));
        }

        editor.apply();
    }

    public void setFirebaseToken(String token) {
        getEditor().putString(FIREBASE_TOKEN, token).apply();
    }
}
