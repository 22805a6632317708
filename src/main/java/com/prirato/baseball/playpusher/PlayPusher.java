/*
 * Exposes static entry points that register this device and manage notification subscriptions with
 * a push service. initialize must run first: it records the app's package and version names, opens
 * the PlayPusherDatastore and builds the PlayPusherApi that every request method calls through the
 * shared static api field. Each request method asks the api for a Retrofit Call, enqueues it, and
 * routes the outcome to a PlayPusherCallback as success with the response body or as a
 * PlayPusherError; exceptions thrown before enqueueing reach the same error path. The
 * NoNotificationKey methods and getDeviceUuid create the datastore on demand when initialize has
 * not yet done so.
 */
package com.prirato.baseball.playpusher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prirato.baseball.app.PriratoApplication;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayPusher 
{
    public static final int PLATFORM_TYPE_ID = 2;  // Will be 2 for android
    public final static String SDK_VERSION = "2.0.0";

    /**
     * Bundle keys for a received push message; of these, only DATA_ID is read in this class, by
     * saveMessageReceived.
     */
    public static final String DATA_BODY = "message";
    public static final String DATA_ID = "m";
    public static final String DATA_PAYLOAD = "p";

    private static PlayPusher 		        instance = null;
    /**
     * Static state shared by all methods. api stays null until initialize runs, and datastore
     * stays null until initialize or one of the lazy creators runs.
     */
    private static PlayPusherApi		        api;
    private static PlayPusherDatastore            datastore;

    private static String                         appPackageName;
    private static String                         appVersionName;

    protected static final String                 LOG_TAG = "PlayPusher.io";

    /**
     * Copied from initialize's debugMode; PlayPusherError reads it to decide whether to log
     * throwables.
     */
    protected static boolean debug = false;

    /**
     * Removes the stored app-active payload list by passing null to the datastore; a null context
     * makes this a no-op.
     */
    public static void NoNotificationKeyClear(Context context)
    {
        if (context == null)
        {
            return;
        }

        if (datastore == null)
        {
            datastore = new PlayPusherDatastore(context);

            if (datastore == null)
            {
                return;
            }
        }

        datastore.persistAppActiveKey(null);
    }

    /**
     * Stores pusherPayloadList as JSON under the datastore's app-active key; passing null clears
     * it just as NoNotificationKeyClear does.
     */
    public static void NoNotificationKeySet(Context context, PlayPusherPayloadList pusherPayloadList)
    {
        if (context == null)
        {
            return;
        }

        if (datastore == null)
        {
            datastore = new PlayPusherDatastore(context);

            if (datastore == null)
            {
                return;
            }
        }

        datastore.persistAppActiveKey(pusherPayloadList);
    }

    /**
     * Upper-cases only the first character. Null or empty input gives an empty string, and input
     * that already starts upper-case is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Registers this device's token and tag with the service. The datastore must already exist,
     * through initialize or a lazy creator, because its stored token is read without a null check.
     * When that stored token equals token, the callback gets the locally built device at once and
     * no request is sent.
     */
    public static void deviceSave(
        Context context,
        String token,
        String tag,
        boolean enabled,
        PlayPusherCallback<PlayPusherDevice> callback)
    {
        final PlayPusherDevice device = new PlayPusherDevice();

        // Package and version names come from initialize; before it runs they are null.
        device.AppId = appPackageName;
        device.AppVersion = appVersionName;
        device.DeviceIdentifier = getDeviceUuid(context);
        device.DeviceModel = getDeviceModel();
        device.DeviceToken = token;

        // A null or empty tag leaves Identifier null, and Gson omits null fields from the JSON it
        // sends.
        if (!TextUtils.isEmpty(tag))
        {
            device.Identifier = tag;
        }

        device.IsEnabled = enabled;
        device.IsProduction = true;
        device.Platform = PLATFORM_TYPE_ID;
        device.SdkVersion = SDK_VERSION;

        // A missing or empty stored token always falls through to the network request.
        String prevToken = datastore.getFirebaseToken();
        if (!TextUtils.isEmpty(prevToken))
        {
            if (prevToken.equals(token))
            {
                if (callback != null)
                {
                    callback.success(device);
                }

                return;
            }
        }

        
        try
        {
            // Any exception thrown while building the call, such as api still being null before
            // initialize, is caught below and reported through callback.error.
            Call<PlayPusherDevice> deviceSaveCall = api.deviceSave(device);

            deviceSaveCall.enqueue(new Callback<PlayPusherDevice>() {
                @Override
                public void onResponse(Call<PlayPusherDevice> call, Response<PlayPusherDevice> response) {
                    if (callback != null)
                    {
                        // isSuccessful means a 2xx status; the body can still be null, for example
                        // on a 204 response.
                        if (response.isSuccessful())
                        {
                            callback.success(response.body());
                        }
                        else
                        {
                            // For a non-2xx status, the error carries the status code, the
                            // server's Message header if present, and the HTTP reason phrase.
                            callback.error(PlayPusherError.fromRetrofitResponse(response));
                        }
                    }
                }
    
                @Override
                public void onFailure(Call<PlayPusherDevice> call, Throwable t) {
                    if (callback != null)
                    {
                        // Network or conversion failures have no HTTP status, so code() on this
                        // error returns 0.
                        callback.error(new PlayPusherError(t));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            if (callback != null)
            {
                callback.error(new PlayPusherError(ex));
            }
        }
    }

    /**
     * Builds a readable model name. With manufacturer abc and model abc X1 it returns Abc X1,
     * because the model already starts with the manufacturer; with model X1 it prefixes the
     * capitalized manufacturer, again giving Abc X1. The prefix check is case-sensitive.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the persistent random device id, creating the datastore if needed; a null context
     * gives null. On the first call ever, the datastore also generates and saves the id.
     */
    public static String getDeviceUuid(Context context)
    {
        if (context == null)
        {
            return null;
        }

        if (datastore == null)
        {
            datastore = new PlayPusherDatastore(context);
        }

        return datastore.getDeviceUuid();
    }

    /**
     * Must run before deviceSave and the request methods. Calling it again replaces the datastore
     * and api, and the new PlayPusherApi overwrites the credentials held in its static fields.
     */
    public static void initialize(
            Context context,
            String publicKey,
            String privateKey,
            String endpoint,
            boolean debugMode)
    {
        if (instance == null)
        {
            instance = new PlayPusher();
        }

        try
        {
            // Reset to empty so that a failed package lookup below leaves empty strings rather
            // than values from an earlier call.
            appPackageName = "";
            appVersionName = "";

            try
            {
                appPackageName = context.getPackageName();
                appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException ex)
            {
                Log.e(LOG_TAG, ex.getMessage());
            }
            catch (Exception ex)
            {
                Log.e(LOG_TAG, ex.getMessage());
            }

            // Always replaces any datastore that a lazy creator made earlier; both read the same
            // default preferences, so stored values carry over.
            datastore = new PlayPusherDatastore(context);

            debug = debugMode;

            api = new PlayPusherApi(context, appPackageName, publicKey, privateKey, endpoint, debugMode);
        }
        catch (Exception ex)
        {
            // Failures here are only logged. api may stay null, and the request methods then pass
            // the resulting exception to their callbacks.
            PriratoApplication.logThrowable(ex);
        }
    }

    /**
     * As with the other requests, the callback is held strongly by the enqueued call.
     */
    public static void saveMessageReceived(Bundle data, final PlayPusherCallback<Void> callback)
    {
        try
        {
            // A null Bundle, or one without the m key, fails at once with a generic error whose
            // throwable is null.
            if (data == null || !data.containsKey(DATA_ID))
            {
                if (callback != null)
                {
                    callback.error(new PlayPusherError(null));
                }
                return;
            }

            String id = data.getString(DATA_ID);
            Call<Void> messageReceivedCall = api.messageReceivedSave(id);
            
            messageReceivedCall.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (callback != null)
                    {
                        if (response.isSuccessful())
                        {
                            callback.success(null);
                        }
                        else
                        {
                            callback.error(PlayPusherError.fromRetrofitResponse(response));
                        }
                    }
                }
    
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (callback != null)
                    {
                        callback.error(new PlayPusherError(t));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Synchronous failures here are both logged and passed to the callback; the other
            // request methods only pass them on.
            Log.e(LOG_TAG, "messageReceivedSave", ex);

            if (callback != null)
            {
                callback.error(new PlayPusherError(ex));
            }
        }
    }

    /**
     * Sets this device's subscription to one notification: allowPush true picks the push channel,
     * false picks the none channel.
     */
    public static void subscribe(
        int notificationId,
        boolean allowPush,
        PlayPusherCallback<PlayPusherSubscription> callback)
    {
        
        try
        {
            Call<PlayPusherSubscription> subscribeCall = api.subscribe(notificationId, allowPush);
            subscribeCall.enqueue(new Callback<PlayPusherSubscription>() {
                @Override
                public void onResponse(Call<PlayPusherSubscription> call, Response<PlayPusherSubscription> response) {
                    if (callback != null)
                    {
                        if (response.isSuccessful())
                        {
                            callback.success(response.body());
                        }
                        else
                        {
                            callback.error(PlayPusherError.fromRetrofitResponse(response));
                        }
                    }
                }
    
                @Override
                public void onFailure(Call<PlayPusherSubscription> call, Throwable t) {
                    if (callback != null)
                    {
                        callback.error(new PlayPusherError(t));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            if (callback != null)
            {
                callback.error(new PlayPusherError(ex));
            }
        }
    }
    
    /**
     * Applies the same channel choice to every notification; on success the callback receives the
     * resulting subscriptions.
     */
    public static void subscribeToAll(
        boolean allowPush,
        PlayPusherCallback<List<PlayPusherSubscription>> callback)
    {
        
        try
        {
            Call<List<PlayPusherSubscription>> subscribeCall = api.subscribeToAll(allowPush);
            subscribeCall.enqueue(new Callback<List<PlayPusherSubscription>>() {
                @Override
                public void onResponse(
                    Call<List<PlayPusherSubscription>> call,
                    Response<List<PlayPusherSubscription>> response)
                {
                    if (callback != null)
                    {
                        if (response.isSuccessful())
                        {
                            callback.success(response.body());
                        }
                        else
                        {
                            callback.error(PlayPusherError.fromRetrofitResponse(response));
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<PlayPusherSubscription>> call, Throwable t) {
                    if (callback != null)
                    {
                        callback.error(new PlayPusherError(t));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            if (callback != null)
            {
                callback.error(new PlayPusherError(ex));
            }
        }
    }
    
    /**
     * Fetches this device's current subscriptions; success receives the list, which may be null.
     */
    public static void subscriptionsGet(
        PlayPusherCallback<List<PlayPusherSubscription>> callback)
    {
        
        try
        {
            Call<List<PlayPusherSubscription>> subscriptionsGetCall = api.subscriptionsGet();
            subscriptionsGetCall.enqueue(new Callback<List<PlayPusherSubscription>>() {
                @Override
                public void onResponse(Call<List<PlayPusherSubscription>> call, Response<List<PlayPusherSubscription>> response) {
                    if (callback != null)
                    {
                        if (response.isSuccessful())
                        {
                            callback.success(response.body());
                        }
                        else
                        {
                            callback.error(PlayPusherError.fromRetrofitResponse(response));
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<PlayPusherSubscription>> call, Throwable t) {
                    if (callback != null)
                    {
                        callback.error(new PlayPusherError(t));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            if (callback != null)
            {
                callback.error(new PlayPusherError(ex));
            }
        }
    }
}
