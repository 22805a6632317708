/*
 * Wraps the game server's REST endpoints for the Android client. Each public method builds a fresh
 * OkHttp client and Retrofit service for the stored environment, with request-header,
 * token-refresh and optional logging interceptors. Most methods return an unexecuted Retrofit Call
 * for the caller to enqueue or execute. A few run the request synchronously and fix up or replace
 * the body before returning it. The constructor fills the static environment, token, device id and
 * path version that every later call reads, so it must run before any request method. Small
 * private wrapper classes give single-field JSON bodies to endpoints that expect an object.
 */
package com.prirato.baseball.api;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.prirato.baseball.BuildConfig;
import com.prirato.baseball.api.typeadapter.BooleanTypeJsonAdapter;
import com.prirato.baseball.api.typeadapter.DateTypeJsonAdapter;
import com.prirato.baseball.api.typeadapter.GameStatusTypeJsonAdapter;
import com.prirato.baseball.api.typeadapter.IntegerTypeJsonAdapter;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.Account;
import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.model.ChallengerList;
import com.prirato.baseball.model.GameStatus;
import com.prirato.baseball.model.InGameAd;
import com.prirato.baseball.model.LeaderboardStats;
import com.prirato.baseball.model.LocationStateList;
import com.prirato.baseball.model.OnDeck;
import com.prirato.baseball.model.Pick;
import com.prirato.baseball.model.PickList;
import com.prirato.baseball.model.Season;
import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.model.User;
import com.prirato.baseball.model.UserStats;
import com.prirato.baseball.model.UserVerification;
import com.prirato.baseball.model.VerificationRequest;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Thin wrapper over the Retrofit interface below. Every public call builds a new OkHttp client and
 * Retrofit service from the static fields set in the constructor, so constructing another
 * PriratoApi changes the environment, token and device id used by all instances.
 */
public class PriratoApi {

    /**
     * Base URLs come from build config. getPriratoApiService picks one by environment and falls
     * back to the production URL for any unrecognised value.
     */
    public static final String API_URL_SSL_PROD = BuildConfig.PRIRATO_API_URI_ENDPOINT_PROD;
    public static final String API_URL_SSL_DEV = BuildConfig.PRIRATO_API_URI_ENDPOINT_DEV;

    /**
     * Sent with a client secret only in the form-encoded oauth/token posts made by
     * loginStandardOauth and refreshToken.
     */
    private static final String CLIENT_ID = "AndroidApp";
    /**
     * loginStandardOauth and refreshToken use the production secret only when environment equals
     * ENVIRONMENT_PROD. Dev, the custom "other" environment and any other value all send the dev
     * secret.
     */
    private static final String CLIENT_SECRET_DEV = BuildConfig.PRIRATO_API_CLIENT_SECRET_DEV;
    private static final String CLIENT_SECRET_PROD = BuildConfig.PRIRATO_API_CLIENT_SECRET_PROD;

    /**
     * Fills the {version} path segment of every endpoint except oauth/token. Both constants hold
     * the same value, so the constructor's environment check leaves request paths unchanged as the
     * code stands.
     */
    public static final String PATH_VERSION_DEV = "v1";
    public static final String PATH_VERSION_PROD = "v1";

    /**
     * Values for the grant_type form field. The server tells a password login from a token refresh
     * by this field, since both post to oauth/token.
     */
    private static final String GRANT_TYPE_PASSWORD = "password";
    private static final String GRANT_TYPE_REFRESH = "refresh_token";

    /**
     * Sent as pageSize by getChallengeList and, unchanged, as pageCount by getOpenChallengeList.
     */
    public static final int CHALLENGE_LIST_PAGE_SIZE = 20;
    /**
     * Sent as pageSize by both leaderboard methods.
     */
    private static final int LEADERBOARD_LIST_PAGE_SIZE = 50;

    /**
     * saveChallenge turns each constant into the final path segment of a Challenge POST.
     */
    public enum ChallengeSaveType {Answer, Create, Hide, Join, Poke }

    // Weakly held context
    private WeakReference<Context> weakContext;

    /**
     * Created per instance in the constructor. Each service build also reads the custom URL for
     * ENVIRONMENT_OTHER from it, so a changed custom URL takes effect on the next call without
     * constructing a new instance.
     */
    Datastore datastore;

    /**
     * Shared cache filled lazily by the instance method Gson(). The static getGson() never reads
     * or writes it and builds a new Gson on every call.
     */
    static private Gson gson;

    /**
     * Package name of the running app, handed to the headers interceptor on every service build.
     */
    private static String applicationId;
    /**
     * Passed as includeLogging to every service build. The constructor sets it to false, which
     * leaves body logging off.
     */
    private static boolean debugRetrofit;
    private static int environment;
    private static String authToken;
    private static String deviceUuid;
    private static String pathVersion;
    private static String otherUrl;

    /**
     * The auth token is read from the datastore only here. A token stored later is not sent until
     * a new PriratoApi is constructed. When no auth info exists, the token is the empty string.
     */
    public PriratoApi(Context context) {

        // Held weakly, so saveTempFile and the OAuth interceptor get null from get() once the
        // context has been collected.
        weakContext = new WeakReference<Context>(context);

        // Datastore takes an Application, so the application context is cast to it. This cast
        // assumes the app's Context is an Application.
        datastore = new Datastore((Application) context.getApplicationContext());

        debugRetrofit = false;

        applicationId = context.getPackageName();

        String token = "";
        AuthInfo authInfo = datastore.getAuthInfo();
        if (authInfo != null)
            token = authInfo.access_token;

        // Decides the base URL, the client secret and the path version for every call after this
        // constructor.
        environment = datastore.getPriratoEnvironment();
        authToken = token;

        // environment 2 is production
        pathVersion = PATH_VERSION_DEV;
        if (environment == PriratoApplication.ENVIRONMENT_PROD)
            pathVersion = PATH_VERSION_PROD;

        // A null or empty device id is normalised to "", so the headers interceptor always
        // receives a non-null string.
        deviceUuid = PlayPusher.getDeviceUuid(context);
        if (TextUtils.isEmpty(deviceUuid))
            deviceUuid = "";
    }

    //
    // retrieves the API service based on the environment passed in.
    //
    private PriratoApiInterface getPriratoApiService(int environment, boolean includeLogging) {

        // Always passes intercept = true, so calls through this overload carry the auth headers
        // and the refresh interceptor. Login, registration, token refresh and the states list use
        // the three-argument form with false instead.
        return getPriratoApiService(environment, true, includeLogging);
    }

    /**
     * Builds a new OkHttpClient and Retrofit service on every call, with no caching. Token, device
     * id and app id are read from the statics at this moment, so a later constructor call affects
     * only services built after it. Retrofit rejects a null or malformed base URL, or one not
     * ending in "/", when the service is built.
     */
    private PriratoApiInterface getPriratoApiService(int environment, boolean intercept, boolean includeLogging) {

        String baseUrl = API_URL_SSL_PROD;

        // 0 is dev, 1 uses the custom url from the datastore, anything else is production
        switch (environment) {
            case PriratoApplication.ENVIRONMENT_DEV:
                baseUrl = API_URL_SSL_DEV;
                break;
            case PriratoApplication.ENVIRONMENT_OTHER:
                // The custom URL is read fresh from the datastore here, unlike the token, which is
                // fixed at construction.
                baseUrl = datastore.getEnvironmentOtherUrl();
                break;
        }

        // This interceptor is added first, so it runs before the OAuth and logging interceptors
        // and its headers are what they see.
        OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder()
                        .addInterceptor(new RequestHeadersInterceptor(intercept, applicationId, deviceUuid, authToken));

        // Authorised calls refresh an expired token on a 401 and retry once. It sits after the
        // headers interceptor so its retry replaces the Authorization header that one added.
        if (intercept)
            httpClient.addInterceptor(new OAuthInterceptor(weakContext.get()));

        // The logger is added last, so it records the request after the other interceptors have
        // changed it. At BODY level that includes every header and the oauth/token form fields.
        if (includeLogging) {

            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();

            logger.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logger);
        }

        // Converter uses a new Gson from getGson() rather than the cached static field, but both
        // carry the same adapters.
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(getGson()))
                        .client(httpClient.build());
        Retrofit retrofit = builder.build();
        // Retrofit builds a runtime proxy that turns each annotated interface method into an HTTP
        // Call.
        return retrofit.create(PriratoApiInterface.class);
    }

    /**
     * Passes null, so every call returns a newly built Gson with the custom adapters.
     */
    public static Gson getGson() {

        return getGson(null);
    }

    /**
     * A non-null argument is returned unchanged, with no adapters added. Only null leads to a new
     * Gson being built.
     */
    public static Gson getGson(Gson gson) {

        // register the custom json type adapters with gson
        if (gson == null) {

            GsonBuilder builder = new GsonBuilder();

            // Gson matches adapters by exact type, and boolean.class and Boolean.class are
            // distinct types, so both must be registered. The same holds for int and Integer
            // below.
            builder.registerTypeAdapter(boolean.class, new BooleanTypeJsonAdapter());
            builder.registerTypeAdapter(Boolean.class, new BooleanTypeJsonAdapter());
            builder.registerTypeAdapter(Date.class, new DateTypeJsonAdapter());
            builder.registerTypeAdapter(GameStatus.class, new GameStatusTypeJsonAdapter());
            builder.registerTypeAdapter(int.class, new IntegerTypeJsonAdapter());
            builder.registerTypeAdapter(Integer.class, new IntegerTypeJsonAdapter());

            gson = builder.create();
        }

        return gson;
    }

    /**
     * Decodes the picture behind fileUri at reduced size and re-encodes it as a JPEG in the public
     * Pictures directory. Returns the new file's absolute path, or null after logging any failure.
     */
    private String saveTempFile(Uri fileUri)
    {
        // Used as the temp-file prefix. createTempFile appends random characters and the ".jpg"
        // suffix, so two calls in the same millisecond still get distinct files.
        String fileName = "JPEG_" + Long.toString(new Date().getTime()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        try {
            InputStream inputStream = weakContext.get().getContentResolver().openInputStream(fileUri);

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/4 width and 1/4 height. For example, a 4000x3000 source becomes
                // about 1000x750, one sixteenth of the pixels, which keeps memory and upload size
                // down.
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                File image = File.createTempFile(fileName, ".jpg", storageDir);
                // try-with-resources closes the output stream even when compress throws. The
                // finally below closes the input stream separately.
                try (OutputStream fos = new FileOutputStream(image)) {
                    // Re-encodes at JPEG quality 80, whatever the source format was.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                }
                return image.getAbsolutePath();
            } catch (Exception e) {
                // Decode, create and write failures are logged here, and the finally still closes
                // the input stream.
                PriratoApplication.logThrowable(e);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            // Catches failures from opening the input stream and from closing it in the finally.
            PriratoApplication.logThrowable(e);
        }
        return null;
    }

    private interface PriratoApiInterface {

        @GET("{version}/states")
        Call<LocationStateList> getStates(@Path("version") String pathVersion);

        @GET("{version}/User/GetUser")
        Call<User> getUser(@Path("version") String pathVersion);

        @POST("{version}/User/SaveUser")
        Call<User> saveUser(@Path("version") String pathVersion, @Body User user);

        @POST("{version}/User/SaveOpen")
        Call<Void> saveOpen(@Path("version") String pathVersion, @Body User user);

        @POST("{version}/User/SaveEmail")
        Call<User> saveEmail(@Path("version") String pathVersion, @Body User user);

        @POST("{version}/User/SaveTransaction")
        Call<Transaction> saveTransaction(@Path("version") String pathVersion, @Body Transaction transaction);

        @POST("{version}/User/ConnectAccount")
        Call<Account> connectAccount(@Path("version") String pathVersion, @Body Account account);

        @POST("{version}/User/DisconnectAccount")
        Call<Void> disconnectAccount(@Path("version") String pathVersion, @Body Account account);

        @GET("{version}/User/GetTransactions")
        Call<List<Transaction>> getTransactions(@Path("version") String pathVersion);

        @GET("{version}/Challenge/GetChallenge")
        Call<Challenge> getChallenge(@Path("version") String pathVersion, @Query("ChallengerId") int challengerId);

        @GET("{version}/Challenge/GetOnDecks")
        Call<List<OnDeck>> getOnDeckList(@Path("version") String pathVersion, @Query("ChallengeId") int challengeId, @Query("SeasonId") int seasonId);

        @GET("{version}/Challenge/GetChallengers")
        Call<ChallengerList> getChallengerList(@Path("version") String pathVersion, @Query("ChallengerId") int challengerId);

        @GET("{version}/Challenge/GetChallengerStatus")
        Call<Challenger> getChallengerStatus(@Path("version") String pathVersion, @Query("challengerId") int challengerId);

        @GET("{version}/Challenge/GetChallengeByUser")
        Call<Challenge> getChallengeByUser(@Path("version") String pathVersion, @Query("ChallengeId") int challengeId);

        @GET("{version}/Challenge/GetChallenges")
        Call<ChallengeList> getChallengeList(@Path("version") String pathVersion, @Query("isLive") boolean isLive, @Query("page") int pageNumber, @Query("pageSize") int pageSize);

        /**
         * pageCount receives CHALLENGE_LIST_PAGE_SIZE, not a page number, and there is no page
         * parameter.
         */
        @GET("{version}/Challenge/GetOpenChallenges")
        Call<ChallengeList> getOpenChallenges(@Path("version") String pathVersion, @Query("isLive") boolean isLive, @Query("pageCount") int pageCount);

        /**
         * Boxed types let callers pass null, and Retrofit then omits that query parameter or the
         * UserId header.
         */
        @GET("{version}/Challenge/getLeaderboard")
        Call<List<LeaderboardStats>> getLeaderboard(@Path("version") String pathVersion, @Header("UserId") Integer userId, @Query("IsLive") Integer isLive, @Query("seasonId") Integer seasonId, @Query("friends") Integer friends, @Query("page") Integer page, @Query("pageSize") Integer pageSize);

        @GET("{version}/User/GetFriends")
        Call<List<User>> getFriends(@Path("version") String pathVersion, @Query("UserId") int userId, @Query("Reload") int reload);

        @GET("{version}/Challenge/GetSeasons")
        Call<List<Season>> getSeasonList(@Path("version") String pathVersion, @Query("UserId") int userId);

        /**
         * pickIds is sent as one query value, so callers must join the ids with commas themselves.
         */
        @GET("{version}/Challenge/PollPicks")
        Call<PickList> pollPicks(@Path("version") String pathVersion, @Query("pickIds") String csvPickIds);

        @GET("{version}/Challenge/GetPicks")
        Call<PickList> getPicks(@Path("version") String pathVersion, @Query("ChallengerId") int challengerId);

        @GET("{version}/Challenge/GetPick")
        Call<Pick> getPick(@Path("version") String pathVersion, @Query("PickId") int pickId);

        @GET("{version}/ads")
        Call<InGameAd> getAd(@Path("version") String pathVersion, @Query("challengerId") Integer challengerId, @Query("lastAdId") Integer lastAdId);

        @POST("{version}/Challenge/RemovePick")
        Call<Pick> removePick(@Path("version") String pathVersion, @Body Pick pick);

        /**
         * Form-encoded body. These two token posts have no version segment and resolve directly
         * under the base URL.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<AuthInfo> loginStandardOAuth(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType, @Field("password") String password, @Field("username") String username);

        @FormUrlEncoded
        @POST("oauth/token")
        Call<AuthInfo> refreshToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

        @GET("{version}/auth/ObtainGuestToken")
        Call<AuthInfo> loginGuestOauth(@Path("version") String pathVersion);

        @POST("{version}/auth/ObtainLocalAccessToken")
        Call<AuthInfo> loginOtherOauth(@Path("version") String pathVersion, @Body Account account);

        @Multipart
        @POST("{version}/User/UploadPic")
        Call<Void> uploadPicture(
                @Path("version") String pathVersion,
                @Part MultipartBody.Part file
        );

        @GET("{version}/User/GetUserStats")
        Call<UserStats> getUserStats(@Path("version") String pathVersion);

        @GET("{version}/User/GetUserStatsAggregate")
        Call<List<UserStats>> getUserStatsList(@Path("version") String pathVersion, @Query("UserId") int userId, @Query("IsLive") boolean isLive);

        @POST("{version}/Challenge/ForfeitChallenge")
        Call<Void> forfeitChallenge(@Path("version") String pathVersion, @Body ForfeitChallengeWrapper wrapper);

        /**
         * PATCH with the id only as a query parameter and no request body.
         */
        @PATCH("{version}/Challenge/ReprocessChallenger")
        Call<Challenge> reprocessChallenger(@Path("version") String pathVersion, @Query("challengerId") int challengerId);

        @POST("{version}/Auth/ResetPassword")
        Call<Void> resetPassword(@Path("version") String pathVersion, @Body FanSendResetPasswordWrapper wrapper);

        /**
         * verb fills the last path segment, so one method covers every ChallengeSaveType. The
         * UserId header carries the caller-supplied user id.
         */
        @POST("{version}/Challenge/{verb}")
        Call<Challenge> saveChallenge(@Path("version") String pathVersion, @Path("verb") String verb, @Header("UserId") int userId, @Body Challenge challenge);

        @POST("{version}/Challenge/SavePick")
        Call<Pick> savePick(@Path("version") String pathVersion, @Body Pick pick);

        @POST("{version}/Challenge/SavePickMultiple")
        Call<List<Integer>> savePickMultiple(@Path("version") String pathVersion, @Body Pick pick);

        @POST("{version}/Challenge/SaveVerification")
        Call<UserVerification> verifyChallenge(@Path("version") String pathVersion, @Body VerificationRequest request);

        @POST("{version}/user/SaveVerification")
        Call<UserVerification> verifyUser(@Path("version") String pathVersion, @Body VerificationRequest request);

        @POST("{version}/User/SendConfirmEmail")
        Call<Void> sendConfirmEmail(@Path("version") String pathVersion, @Body FanSendConfirmEmailWrapper wrapper);

        @POST("{version}/auth/SendMagicLink")
        Call<Void> sendMagicLink(@Path("version") String pathVersion, @Body FanSendMagicLinkWrapper wrapper);

        @POST("{version}/Auth/RegisterUser")
        Call<User> registerUser(@Path("version") String pathVersion, @Body User user);

        /**
         * Same endpoint as registerUser, but the body is an arbitrary object. registerGuest passes
         * a bare Object, which Gson writes as {}.
         */
        @POST("{version}/Auth/RegisterUser")
        Call<User> registerGuest(@Path("version") String pathVersion, @Body Object data);

        @POST("{version}/auth/ObtainLocalAccessByKey")
        Call<AuthInfo> loginMagicKey(@Path("version") String pathVersion, @Body FanLoginMagicLinkWrapper wrapper);

        @POST("{version}/Challenge/JoinChallenge")
        Call<Challenge> joinChallenge(@Path("version") String pathVersion, @Body FanJoinChallengeWrapper wrapper);

        @POST("{version}/Challenge/ProcessPick")
        Call<Pick> processPick(@Path("version") String pathVersion, @Body FanProcessPickWrapper wrapper);
    }

    /**
     * Builds the shared Gson once, on first use, and returns that same instance to every
     * PriratoApi afterwards.
     */
    public Gson Gson() {

        if (gson == null) {

            gson = getGson(gson);
        }

        return gson;
    }

    public Call<Account> connectAccount(Account account) {

        return getPriratoApiService(environment, debugRetrofit).connectAccount(pathVersion, account);
    }

    public Call<Void> disconnectAccount(Account account) {

        return getPriratoApiService(environment, debugRetrofit).disconnectAccount(pathVersion, account);
    }

    public Call<Void> forfeitChallenge(int challengerId) {

        return getPriratoApiService(environment, debugRetrofit).forfeitChallenge(pathVersion, new ForfeitChallengeWrapper(challengerId));
    }

    public Call<InGameAd> getAd(Integer challengerId, Integer lastAdId) {

        return getPriratoApiService(environment, debugRetrofit).getAd(pathVersion, challengerId, lastAdId);
    }

    public Call<Challenge> getChallenge(int challengerId) {

        return getPriratoApiService(environment, debugRetrofit).getChallenge(pathVersion, challengerId);
    }

    public Call<Challenge> getChallengeByUser(int challengeId) {

        return getPriratoApiService(environment, debugRetrofit).getChallengeByUser(pathVersion, challengeId);
    }

    public Call<ChallengeList> getChallengeList(boolean isUserLive, int page) {

        // The page number comes from the caller; the page size is fixed.
        return getPriratoApiService(environment, debugRetrofit).getChallengeList(pathVersion, isUserLive, page, CHALLENGE_LIST_PAGE_SIZE);
    }

    public Call<ChallengerList> getChallengerList(int challengerId) {

        return getPriratoApiService(environment, debugRetrofit).getChallengerList(pathVersion, challengerId);
    }

    public Call<Challenger> getChallengerStatus(int challengerId) {

        return getPriratoApiService(environment, debugRetrofit).getChallengerStatus(pathVersion, challengerId);
    }

    public Call<List<User>> getFriends(int userId, int reload) {

        return getPriratoApiService(environment, debugRetrofit).getFriends(pathVersion, userId, reload);
    }

    public Call<List<LeaderboardStats>> getLeaderboard(int isLive, int seasonId, int page) {

        // Global leaderboard: the UserId header and friends query are left null, so Retrofit omits
        // them.
        return getPriratoApiService(environment, debugRetrofit).getLeaderboard(pathVersion, null, isLive, seasonId, null, page, LEADERBOARD_LIST_PAGE_SIZE);
    }

    public Call<List<LeaderboardStats>> getLeaderboardFriends(int userId, int seasonId, int page) {

        // Friends leaderboard: sends the UserId header and friends=1 but leaves IsLive out. For
        // example, userId 7, season 3, page 0 gives UserId: 7 with
        // seasonId=3&friends=1&page=0&pageSize=50.
        return getPriratoApiService(environment, debugRetrofit).getLeaderboard(pathVersion, userId, null, seasonId, 1, page, LEADERBOARD_LIST_PAGE_SIZE);
    }

    public Call<List<OnDeck>> getOnDeckList(int challengeId, int seasonId) {

        return getPriratoApiService(environment, debugRetrofit).getOnDeckList(pathVersion, challengeId, seasonId);
    }

    public Call<ChallengeList> getOpenChallengeList(boolean isLive) {

        return getPriratoApiService(environment, debugRetrofit).getOpenChallenges(pathVersion, isLive, CHALLENGE_LIST_PAGE_SIZE);
    }

    public Call<Pick> getPick(int pickId) {

        return getPriratoApiService(environment, debugRetrofit).getPick(pathVersion, pickId);
    }

    /**
     * Runs the request synchronously, so on Android it must not be called on the main thread. An
     * exception leaves the new empty PickList as the result.
     */
    public PickList getPicks(int challengerId) {

        PickList picks = new PickList();

        try {
            Response<PickList> pickResponse = getPriratoApiService(environment, debugRetrofit).getPicks(pathVersion, challengerId).execute();

            // The assignment inside the condition replaces the empty default, so a null body, as
            // Retrofit gives for an error status, makes the method return null. Only a non-null
            // list gets massagePicksForClientView.
            if ((picks = pickResponse.body()) != null)
                picks.massagePicksForClientView();
        } catch (Exception e) {

            PriratoApplication.logThrowable(e);
        }

        return picks;
    }

    public Call<List<Season>> getSeasonList(int userId) {

        return getPriratoApiService(environment, debugRetrofit).getSeasonList(pathVersion, userId);
    }

    public Call<LocationStateList> getStates() {

        // Built without the auth interceptors, so the states list can be fetched before any login.
        return getPriratoApiService(environment, false, debugRetrofit).getStates(pathVersion);
    }

    public Call<List<Transaction>> getTransactions() {

        return getPriratoApiService(environment, debugRetrofit).getTransactions(pathVersion);
    }

    public Call<User> getUser() {

        return getPriratoApiService(environment, debugRetrofit).getUser(pathVersion);
    }

    public Call<User> getUserGuest() {

        // Sends the same request as getUser with the same interceptors. Any difference for a guest
        // comes only from the token held at construction.
        return getPriratoApiService(environment, debugRetrofit).getUser(pathVersion);
    }

    public Call<UserStats> getUserStats() {

        return getPriratoApiService(environment, debugRetrofit).getUserStats(pathVersion);
    }

    public Call<List<UserStats>> getUserStats(int userId, boolean isLive) {

        return getPriratoApiService(environment, debugRetrofit).getUserStatsList(pathVersion, userId, isLive);
    }

    public Call<Challenge> joinChallenge(int challengeId) {

        FanJoinChallengeWrapper wrapper = new FanJoinChallengeWrapper(challengeId);

        return getPriratoApiService(environment, debugRetrofit).joinChallenge(pathVersion, wrapper);
    }

    public Call<AuthInfo> loginGuestOauth() {

        // Guest, magic-link, password and other-account logins all skip the auth interceptors,
        // because they are how a token is first obtained.
        return getPriratoApiService(environment, false, debugRetrofit).loginGuestOauth(pathVersion);
    }

    public Call<AuthInfo> loginMagicLink(String magicKey) {

        return getPriratoApiService(environment, false, debugRetrofit).loginMagicKey(pathVersion, new FanLoginMagicLinkWrapper(magicKey));
    }

    /**
     * Synchronous. The request account is attached to the returned AuthInfo. An error status is
     * thrown as an HttpException; a failed call or an empty body ends in the catch, so the result
     * is null.
     */
    public AuthInfo loginOtherOauth(Account account) {

        AuthInfo authInfo = null;

        try {
            Response<AuthInfo> response = getPriratoApiService(environment, false, debugRetrofit).loginOtherOauth(pathVersion, account).execute();
            // A refused account reaches the caller with its status (404: no user has it yet).
            if (!response.isSuccessful()) throw new retrofit2.HttpException(response);

            (authInfo = response.body()).account = account;
        } catch (retrofit2.HttpException e) {
            // retrofit2.HttpException is unchecked and would otherwise match the catch-all below.
            // Rethrowing it here passes error statuses on to the caller instead of turning them
            // into null.
            throw e;
        } catch (Exception e) {

            PriratoApplication.logThrowable(e);
        }
        return authInfo;
    }

    public Call<AuthInfo> loginStandardOauth(String username, String password) {

        String clientSecret = environment == PriratoApplication.ENVIRONMENT_PROD ? CLIENT_SECRET_PROD : CLIENT_SECRET_DEV;

        // Password login with client credentials chosen by environment. The username and password
        // travel as form fields.
        return getPriratoApiService(environment, false, debugRetrofit).loginStandardOAuth(CLIENT_ID, clientSecret, GRANT_TYPE_PASSWORD, password, username);
    }

    public Call<PickList> pollPicks(String csvPickIds) {

        return getPriratoApiService(environment, debugRetrofit).pollPicks(pathVersion, csvPickIds);
    }

    public Call<Pick> processPick(int pickId) {

        FanProcessPickWrapper wrapper = new FanProcessPickWrapper(pickId);

        return getPriratoApiService(environment, debugRetrofit).processPick(pathVersion, wrapper);
    }

    public Call<AuthInfo> refreshToken(String refreshToken) {

        String clientSecret =  environment == PriratoApplication.ENVIRONMENT_PROD ? CLIENT_SECRET_PROD : CLIENT_SECRET_DEV;

        // Built without the OAuth interceptor, so a 401 from the refresh endpoint goes straight
        // back to the caller rather than starting another refresh.
        return getPriratoApiService(environment, false, debugRetrofit).refreshToken(CLIENT_ID, clientSecret, GRANT_TYPE_REFRESH, refreshToken);
    }

    public Call<User> registerGuest() {

        // Posts an empty JSON object to the registration endpoint, without auth headers.
        return getPriratoApiService(environment, false, debugRetrofit).registerGuest(pathVersion, new Object());
    }

    public User registerUser(User user) {

        User newUser = null;

        try {
            // Synchronous, so it must not run on the main thread.
            Response<User> response = getPriratoApiService(environment, false, debugRetrofit).registerUser(pathVersion, user).execute();

            newUser = response.body();

            // The server's date of birth goes through correctDobTimezone, and the submitted
            // password is copied onto the returned user. Any failure, including an empty body, is
            // logged and yields null.
            newUser.dateOfBirth = DateUtils.correctDobTimezone(newUser.dateOfBirth);
            newUser.Password = user.Password;
        } catch (Exception e) {

            PriratoApplication.logThrowable(e);
        }
        return newUser;
    }

    public Call<Pick> removePick(Pick pick) {

        return getPriratoApiService(environment, debugRetrofit).removePick(pathVersion, pick);
    }

    public Call<Challenge> reprocessChallenger(int challengerId) {

        return getPriratoApiService(environment, debugRetrofit).reprocessChallenger(pathVersion, challengerId);
    }

    public Call<Void> resetPassword(User user) {

        // Only the user's Email goes into the request body.
        return getPriratoApiService(environment, debugRetrofit).resetPassword(pathVersion, new FanSendResetPasswordWrapper(user.Email));
    }

    /**
     * Maps saveType to a path verb and posts the challenge with the caller's id as the UserId
     * header. For example, Join posts to {version}/Challenge/JoinChallenge with the whole
     * Challenge as its body, whereas joinChallenge posts to the same path with only a challengeId
     * wrapper.
     */
    public Call<Challenge> saveChallenge(Challenge challenge, int loggedInUserId, ChallengeSaveType saveType) {

        String verb = "";

        if      (ChallengeSaveType.Answer == saveType) verb = "AnswerChallenge";
        else if (ChallengeSaveType.Create == saveType) verb = "CreateChallenge";
        else if (ChallengeSaveType.Hide   == saveType) verb = "HideChallenge";
        else if (ChallengeSaveType.Join   == saveType) verb = "JoinChallenge";
        else if (ChallengeSaveType.Poke   == saveType) verb = "PokeChallange";

        // Every enum constant sets a verb, so only a null saveType reaches this and gets a null
        // Call back.
        if (TextUtils.isEmpty(verb))
            return null;

        return getPriratoApiService(environment, debugRetrofit).saveChallenge(pathVersion, verb, loggedInUserId, challenge);
    }

    public Call<User> saveEmail(User user) {

        return getPriratoApiService(environment, debugRetrofit).saveEmail(pathVersion, user);
    }

    public Call<Void> saveOpen(User user) {

        return getPriratoApiService(environment, debugRetrofit).saveOpen(pathVersion, user);
    }

    public Call<Pick> savePick(Pick pick) {

        return getPriratoApiService(environment, debugRetrofit).savePick(pathVersion, pick);
    }

    public Call<List<Integer>> savePickMultiple(Pick pick) {

        return getPriratoApiService(environment, debugRetrofit).savePickMultiple(pathVersion, pick);
    }

    public Call<Transaction> saveTransaction(Transaction transaction) {

        return getPriratoApiService(environment, debugRetrofit).saveTransaction(pathVersion, transaction);
    }

    public Call<User> saveUser(User user) {

        return getPriratoApiService(environment, debugRetrofit).saveUser(pathVersion, user);
    }

    public Call<Void> sendConfirmEmail(String email) {

        FanSendConfirmEmailWrapper sendConfirmEmailWrapper = new FanSendConfirmEmailWrapper(email);

        return getPriratoApiService(environment, debugRetrofit).sendConfirmEmail(pathVersion, sendConfirmEmailWrapper);
    }

    public Call<Void> sendMagicLink(String email) {

        // Unlike loginMagicLink, this request goes through the auth interceptors.
        return getPriratoApiService(environment, debugRetrofit).sendMagicLink(pathVersion, new FanSendMagicLinkWrapper(email));

    }

    public Call<Void> uploadUserPicture(Uri fileUri) {

        // The temp file stays in the Pictures directory; nothing here deletes it after upload.
        String path = saveTempFile(fileUri);
        File file = new File(path);
        // The multipart form field is named "uploaded_file", uses the temp file's own name and is
        // sent as image/jpeg.
        return getPriratoApiService(environment, debugRetrofit).uploadPicture(pathVersion, MultipartBody.Part.createFormData("uploaded_file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file)));
    }

    /**
     * Synchronous; returns null on any failure. An error status yields a null body from Retrofit,
     * which also gives null.
     */
    public UserVerification verifyChallenge(VerificationRequest verification) {

        UserVerification serverVerification = null;

        try {
            Response<UserVerification> response = getPriratoApiService(environment, debugRetrofit).verifyChallenge(pathVersion, verification).execute();

            // The date of birth is corrected only when a body with a non-null date of birth came
            // back.
            if ((serverVerification = response.body()) != null && serverVerification.dateOfBirth != null)
                serverVerification.dateOfBirth = DateUtils.correctDobTimezone(serverVerification.dateOfBirth);
        } catch (Exception e) {

            PriratoApplication.logThrowable(e);
        }

        return serverVerification;
    }

    /**
     * Synchronous, and never returns null: every failure becomes a UserVerification with isValid
     * false and a message.
     */
    public UserVerification verifyUser(VerificationRequest verification) {

        UserVerification serverVerification;

        try {
            Response<UserVerification> response = getPriratoApiService(environment, debugRetrofit).verifyUser(pathVersion, verification).execute();

            if (response.isSuccessful()) {
                serverVerification = response.body();
                // A successful reply with an empty body throws here and is turned into the generic
                // error result by the catch below.
                serverVerification.dateOfBirth = DateUtils.correctDobTimezone(serverVerification.dateOfBirth);
            } else {
                serverVerification = new UserVerification();
                serverVerification.isValid = false;
                serverVerification.message = "An error occurred during verification.";

                // A Message header from the server replaces the generic text, so the server's
                // reason for the refusal reaches the user.
                if (response.headers() != null && response.headers().get("Message") != null)
                    serverVerification.message = response.headers().get("Message");
            }

        } catch (Exception e) {

            PriratoApplication.logThrowable(e);

            serverVerification = new UserVerification();
            serverVerification.isValid = false;
            serverVerification.message = "An error occurred during verification.";
        }

        return serverVerification;
    }

    /**
     * Gson writes this as {"challengerId": n}, taking the JSON key from the field name. Renaming
     * the field changes the request body.
     */
    private class ForfeitChallengeWrapper {

        public ForfeitChallengeWrapper(int challengerId) {

            this.challengerId = challengerId;
        }

        public int challengerId;
    }

    /**
     * Body for SendConfirmEmail: {"Email": "..."}. The capitalised field name is the JSON key.
     */
    private class FanSendConfirmEmailWrapper {

        public FanSendConfirmEmailWrapper(String email) {

            Email = email;
        }

        public String Email;
    }

    /**
     * Body for ObtainLocalAccessByKey, with the magic-link key under "Key".
     */
    private class FanLoginMagicLinkWrapper {

        public FanLoginMagicLinkWrapper(String key) {

            Key = key;
        }

        public String Key;
    }

    /**
     * Body for SendMagicLink, with the address under "Email".
     */
    private class FanSendMagicLinkWrapper {

        public FanSendMagicLinkWrapper(String email) {

            Email = email;
        }

        public String Email;
    }

    /**
     * Body for ResetPassword, with the address under "Email".
     */
    private class FanSendResetPasswordWrapper {

        public FanSendResetPasswordWrapper(String email) {

            Email = email;
        }

        public String Email;
    }

    /**
     * Body for ProcessPick. For example, pick 12 is sent as {"PickId":12}.
     */
    private class FanProcessPickWrapper {

        public FanProcessPickWrapper(int pickId) {

            PickId = pickId;
        }

        public int PickId;
    }

    /**
     * Body for JoinChallenge: {"challengeId": n}, lower-case key taken from the field name.
     */
    private class FanJoinChallengeWrapper {

        public FanJoinChallengeWrapper(int challengeId) {

            this.challengeId = challengeId;
        }

        public int challengeId;
    }
}
