/*
 * Builds Retrofit calls against the ZaldeNix REST service. The constructor stores the auth key and
 * debug flag in static fields, so the most recently constructed instance decides the key and
 * logging for every call built after it, from any client. Each public method reads the endpoint at
 * call time and builds a fresh OkHttp client and Retrofit service with the shared Gson. It returns
 * an unsent Call for the caller to enqueue, and the auth key travels in the ApplicationKey header.
 */
package io.zaldenix;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.zaldenix.typeadapter.DateTypeJsonAdapter;

import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

class ZaldeNixApi {
  private static Gson gson;
  private static String authKey;
  private static boolean debugRetrofit;
  /**
   * Built-in base URL, used when init has not run or no preference overrides it.
   */
  private static String endpoint = "https://zaldenix.io/";
  // The app's default preferences may point the calls elsewhere under this key.
  static final String ENDPOINT_KEY = "ZaldeNix:Endpoint";
  static Context appContext;

  private static String getEndpoint() {
    // Reads the preference on every call, so a change takes effect on the next request without
    // rebuilding anything.
    return appContext == null ? endpoint : PreferenceManager.getDefaultSharedPreferences(appContext).getString(ENDPOINT_KEY, endpoint);
  }
  
  protected ZaldeNixApi(String authKey, boolean debugRetrofit) {
    ZaldeNixApi.authKey = authKey;
    ZaldeNixApi.debugRetrofit = debugRetrofit;
  }
  
  public static Gson getGson() {
    // Created once on first use; registering DateTypeJsonAdapter routes every Date field through
    // that adapter.
    if (gson == null) {
      gson = new GsonBuilder()
          .registerTypeAdapter(Date.class, new DateTypeJsonAdapter())
          .create();
    }
    
    return gson;
  }

  private final static TrashTalkServiceCalls getTrashTalkCalls(String endpoint, boolean isDebug) {
    OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

    // BODY level logs headers and full bodies of requests and replies, so the interceptor is
    // attached only in debug mode.
    if (isDebug) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      okHttpClientBuilder.addInterceptor(loggingInterceptor);
    }

    // Retrofit requires the base URL to end in a slash, so an endpoint preference without one
    // makes this build throw.
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(endpoint)
        .addConverterFactory(GsonConverterFactory.create(getGson()))
        .client(okHttpClientBuilder.build())
        .build();

    return retrofit.create(TrashTalkServiceCalls.class);
  }

  public Call<ZaldeNixMessageFlagRsp> flagMessage(String roomKey, ZaldeNixMessageFlagReq req) {
    TrashTalkServiceCalls calls = getTrashTalkCalls(getEndpoint(), debugRetrofit);
    // The message id is taken from the request object for the path and is also sent in its body.
    return calls.flagMessage(ZaldeNixApi.authKey, roomKey, req.messageId, req);
  }

  public Call<List<ZaldeNixMessage>> getMessages(String roomKey, Integer beforeMessageId, Integer pageSize) {
    TrashTalkServiceCalls calls = getTrashTalkCalls(getEndpoint(), debugRetrofit);
    return calls.getMessages(ZaldeNixApi.authKey, roomKey, beforeMessageId, pageSize);
  }

  public Call<ZaldeNixMessage> postMessage(String roomKey, ZaldeNixMessage msg) {
    TrashTalkServiceCalls calls = getTrashTalkCalls(getEndpoint(), debugRetrofit);
    return calls.postMessage(ZaldeNixApi.authKey, roomKey, msg);
  }

  public Call<ZaldeNixRoom> saveRoom(ZaldeNixRoom room) {
    TrashTalkServiceCalls calls = getTrashTalkCalls(getEndpoint(), debugRetrofit);
    return calls.saveRoom(ZaldeNixApi.authKey, room);
  }

  /**
   * Retrofit turns these annotated methods into HTTP requests and leaves null Integer query values
   * out of the URL.
   */
  private interface TrashTalkServiceCalls {
    @GET("v1/rooms/{roomKey}/messages")
    Call<List<ZaldeNixMessage>> getMessages(@Header("ApplicationKey") String applicationKey, @Path("roomKey") String roomKey, @Query("beforeMessageId") Integer beforeMessageId, @Query("pageSize") Integer pageSize);

    @POST("/v1/rooms/{roomKey}/messages/{messageId}/flags")
    Call<ZaldeNixMessageFlagRsp> flagMessage(@Header("ApplicationKey") String applicationKey, @Path("roomKey") String roomKey, @Path("messageId") int messageId, @Body ZaldeNixMessageFlagReq req);

    @POST("/v1/rooms/{roomKey}/messages")
    Call<ZaldeNixMessage> postMessage(@Header("ApplicationKey") String applicationKey, @Path("roomKey") String roomKey, @Body ZaldeNixMessage msg);

    @POST("/v1/rooms")
    Call<ZaldeNixRoom> saveRoom(@Header("ApplicationKey") String applicationKey, @Body ZaldeNixRoom room);
  }
}
