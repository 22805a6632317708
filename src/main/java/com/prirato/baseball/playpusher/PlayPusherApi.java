/*
 * Builds Retrofit calls for the push service's device, subscription and message-received
 * endpoints, all under the version segment v2. The constructor stores the app id, key pair,
 * endpoint and debug flag in static fields and reads the device id from the datastore. Each
 * request method then builds a fresh OkHttp client and Retrofit service from those values, with
 * headers added by PlayPusherRequestHeadersInterceptor and dates converted by DateTypeJsonAdapter.
 * Calls are returned unexecuted for the caller to enqueue.
 */
package com.prirato.baseball.playpusher;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

class PlayPusherApi
{
    private static final String VERSION = "v2";

    /**
     * These fields are static, so constructing a second instance overwrites the values that every
     * instance uses.
     */
    private static boolean                  debugRetrofit;
    private static Gson                     gson;
    
    private PlayPusherDatastore               datastore;
    private static String				    clientId;
    private static String                   clientSecret;
    private static String                   applicationId;
    private static String                   deviceUuid;
    private WeakReference<Context>          weakContext;
    private static String                   endpoint;
    
    PlayPusherApi(Context context, String appId, String apiKey, String appSecret, String endpt, boolean debugMode)
    {
        weakContext = new WeakReference<>(context);
        datastore = new PlayPusherDatastore(context);
        applicationId = appId;
        clientId = apiKey;
        clientSecret = appSecret;
        debugRetrofit = debugMode;
        endpoint = endpt;
        // Read once here; requests keep sending this id until another instance is constructed.
        deviceUuid = datastore.getDeviceUuid();
    }

    /**
     * Creates the shared Gson on first use, so every service parses and writes Date fields through
     * DateTypeJsonAdapter.
     */
    private static Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateTypeJsonAdapter());
            gson = builder.create();
        }
        return gson;
    }
    
    /**
     * Runs for every request, so each call gets its own client. The header interceptor is added
     * first, so in debug mode the body logger sees the added headers.
     */
    private PlayPusherApiService getPlayPusherServiceCalls()
    {
        // isAuth false with a null token means no Authorization header is sent.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
            .addInterceptor(new PlayPusherRequestHeadersInterceptor(
                false, applicationId, deviceUuid, null, clientId, clientSecret));
        
        if (debugRetrofit)
        {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(loggingInterceptor);
        }

        // Retrofit requires endpoint to be a valid base URL ending in a slash; relative paths such
        // as v2/mobilesdk/devices resolve against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(okHttpClientBuilder.build())
                .build();

        return retrofit.create(PlayPusherApiService.class);
    }
    
    /**
     * Every path begins with a version placeholder, which the methods below fill with VERSION.
     */
    interface PlayPusherApiService
    {
        @POST("{version}/mobilesdk/devices")
        Call<PlayPusherDevice> deviceSave(@Path("version") String version, @Body PlayPusherDevice device);

        @POST("{version}/mobilesdk/subscriptions")
        Call<PlayPusherSubscription> subscribe(@Path("version") String version, @Body PlayPusherSubscription subscription);
        
        @POST("{version}/mobilesdk/subscriptions/all")
        Call<List<PlayPusherSubscription>> subscribeToAll(@Path("version") String version, @Body PlayPusherSubscription subscription);

        @GET("{version}/mobilesdk/subscriptions")
        Call<List<PlayPusherSubscription>> subscriptionsGet(@Path("version") String version);
        
        @POST("{version}/Messages/Received")
        Call<Void> saveMessageReceived(@Path("version") String version, @Body MessageReceivedPost messageReceivedPost);
    }
    
    Call<Void> messageReceivedSave(final String id)
    {
        // The body is serialized as a JSON object with the single field msgId.
        return getPlayPusherServiceCalls().saveMessageReceived(VERSION, new MessageReceivedPost(id));
    }

    Call<PlayPusherDevice> deviceSave(final PlayPusherDevice device)
    {
        return getPlayPusherServiceCalls().deviceSave(VERSION, device);
    }
    
    Call<PlayPusherSubscription> subscribe(
        int notificationId,
        boolean allowPush)
    {
        // allowPush true sends Channel 10, which is CHANNEL_PUSH; false sends 0, which is
        // CHANNEL_NONE. Either way the notification id goes with it.
        PlayPusherSubscription subscription = new PlayPusherSubscription();
        subscription.NotificationId = notificationId;
        subscription.Channel = 
            allowPush == true ? 
                PlayPusherSubscription.CHANNEL_PUSH :
                    PlayPusherSubscription.CHANNEL_NONE;
        
        return getPlayPusherServiceCalls().subscribe(VERSION, subscription);
    }
    
    Call<List<PlayPusherSubscription>> subscribeToAll(
        boolean allowPush)
    {
        // NotificationId keeps its default 0 here, so only the channel choice distinguishes this
        // body.
        PlayPusherSubscription subscription = new PlayPusherSubscription();
        subscription.Channel = 
                allowPush == true ? 
                    PlayPusherSubscription.CHANNEL_PUSH :
                        PlayPusherSubscription.CHANNEL_NONE;
        
        return getPlayPusherServiceCalls().subscribeToAll(VERSION, subscription);
    }
    
    Call<List<PlayPusherSubscription>> subscriptionsGet()
    {
        return getPlayPusherServiceCalls().subscriptionsGet(VERSION);
    }
    
    /**
     * Request body for saveMessageReceived; Gson uses the field name msgId as the JSON key.
     */
    private class MessageReceivedPost
    {
    	public String msgId;

    	public MessageReceivedPost(final String pId)
    	{
	    	this.msgId = pId;
    	}
    }
}
