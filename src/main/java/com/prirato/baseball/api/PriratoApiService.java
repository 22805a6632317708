/*
 * Turns request intents into calls on PriratoApi and turns each outcome into an Otto event. A
 * caller builds an intent with one of the public static builders, starts this service with it and
 * listens for the matching event on the bus. onHandleIntent reads the API_CALL code and routes the
 * extras to one private handler. That handler decodes the extras, runs one blocking PriratoApi
 * call, fills an OttoResponse and posts it. Mutating calls also set and clear a static in-progress
 * flag shared by every instance of the service. onCreate must inject datastore and create
 * priratoApi before the first intent is handled.
 */
package com.prirato.baseball.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.Account;
import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.model.ChallengerList;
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
import com.prirato.baseball.model.VerificationRequest;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.ConnectAccountEvent;
import com.prirato.baseball.otto.event.DisconnectAccountEvent;
import com.prirato.baseball.otto.event.ForfeitChallengeEvent;
import com.prirato.baseball.otto.event.GetAdEvent;
import com.prirato.baseball.otto.event.GetChallengeEvent;
import com.prirato.baseball.otto.event.GetChallengeListEvent;
import com.prirato.baseball.otto.event.GetChallengerListEvent;
import com.prirato.baseball.otto.event.GetChallengerStatusEvent;
import com.prirato.baseball.otto.event.GetLeaderboardEvent;
import com.prirato.baseball.otto.event.GetOnDeckListEvent;
import com.prirato.baseball.otto.event.GetOpenChallengeListEvent;
import com.prirato.baseball.otto.event.GetPickEvent;
import com.prirato.baseball.otto.event.GetPickListEvent;
import com.prirato.baseball.otto.event.GetSeasonListEvent;
import com.prirato.baseball.otto.event.GetStatesEvent;
import com.prirato.baseball.otto.event.GetTransactionsEvent;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.otto.event.GetUserListEvent;
import com.prirato.baseball.otto.event.GetUserStatsEvent;
import com.prirato.baseball.otto.event.GetUserStatsListEvent;
import com.prirato.baseball.otto.event.LoginOauthEvent;
import com.prirato.baseball.otto.event.LoginUserOtherEvent;
import com.prirato.baseball.otto.event.PollPicksEvent;
import com.prirato.baseball.otto.event.ProcessPickEvent;
import com.prirato.baseball.otto.event.RegisterUserEvent;
import com.prirato.baseball.otto.event.ReprocessChallengerEvent;
import com.prirato.baseball.otto.event.ResetPasswordEvent;
import com.prirato.baseball.otto.event.SaveChallengeEvent;
import com.prirato.baseball.otto.event.SaveOpenEvent;
import com.prirato.baseball.otto.event.SavePickEvent;
import com.prirato.baseball.otto.event.SavePickMultipleEvent;
import com.prirato.baseball.otto.event.SaveTransactionEvent;
import com.prirato.baseball.otto.event.SaveUserEvent;
import com.prirato.baseball.otto.event.SendConfirmEmailEvent;
import com.prirato.baseball.otto.event.SendMagicLinkEvent;
import com.prirato.baseball.otto.event.UploadFileEvent;
import com.prirato.baseball.otto.event.VerificationEvent;
import com.prirato.baseball.otto.response.OttoResponse;
import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * Runs each API call described by an intent on the IntentService worker thread, one intent at a
 * time, and reports the outcome by posting an event on the Otto bus. The static *Intent methods
 * build the request intents, and the private method of the same name makes the call. Handlers set
 * error to 1 when an exception was thrown and to 2 when the server answered with a non-success
 * status (see handleErrRsp). On success only returnValue is assigned. Models travel in the intent
 * as JSON strings written with PriratoApi.getGson() and read back with getGson(), so both need
 * compatible settings.
 */
public class PriratoApiService extends IntentService {

    /**
     * Extra key that holds the numeric call code. getIntentBase writes it and onHandleIntent reads
     * it to choose a handler. Bundle.getInt returns 0 for a missing key, and 0 is
     * ANSWER_CHALLENGE. An intent without this key would therefore be routed to an answer-type
     * saveChallenge. The builders avoid that because each one starts from getIntentBase.
     */
    private static final String API_CALL = "PriratoApiService_ApiCall";

    /**
     * Call codes carried under API_CALL. onHandleIntent matches them with one switch case each, so
     * each value must stay distinct. A value that matches no case is dropped silently and no event
     * is posted. ANSWER_CHALLENGE, CREATE_CHALLENGE and HIDE_CHALLENGE all reach saveChallenge and
     * differ only in the ChallengeSaveType passed.
     */
    private static final int ANSWER_CHALLENGE = 0;
    private static final int CONNECT_ACCOUNT = 1;
    private static final int CREATE_CHALLENGE = 2;
    private static final int DISCONNECT_ACCOUNT = 3;
    private static final int FORFEIT_CHALLENGE = 4;
    private static final int GET_AD = 5;
    private static final int GET_CHALLENGE = 6;
    private static final int GET_CHALLENGE_BY_USER = 7;
    private static final int GET_CHALLENGE_LIST = 8;
    private static final int GET_CHALLENGER_LIST = 9;
    private static final int GET_CHALLENGER_STATUS = 16;
    private static final int GET_FRIENDS_LIST = 17;
    private static final int GET_LEADERBOARD = 18;
    private static final int GET_LEADERBOARD_FRIENDS = 19;
    private static final int GET_ON_DECK_LIST = 20;
    private static final int GET_OPEN_CHALLENGE_LIST = 21;
    private static final int GET_PICK = 22;
    private static final int GET_PICK_LIST = 23;
    private static final int GET_SEASON_LIST = 24;
    private static final int GET_STATES = 25;
    private static final int GET_TRANSACTIONS = 32;
    private static final int GET_USER = 33;
    private static final int GET_USER_STATS = 34;
    private static final int GET_USER_STATS_LIST = 35;
    private static final int HIDE_CHALLENGE = 36;
    private static final int JOIN_CHALLENGE = 37;
    private static final int LOGIN_OTHER_OAUTH = 38;
    private static final int LOGIN_STANDARD_OAUTH = 39;
    private static final int POLL_PICKS = 40;
    private static final int PROCESS_PICK = 41;
    private static final int REGISTER_USER = 48;
    private static final int REMOVE_PICK = 49;
    private static final int REPROCESS_CHALLENGER = 50;
    private static final int RESET_PASSWORD = 51;
    private static final int SAVE_EMAIL = 52;
    private static final int SAVE_OPEN = 53;
    private static final int SAVE_PICK = 54;
    private static final int SAVE_PICK_MULTIPLE = 55;
    private static final int SAVE_TRANSACTION = 56;
    private static final int SAVE_USER = 57;
    private static final int SEND_CONFIRM_EMAIL = 64;
    private static final int SEND_MAGIC_LINK = 65;
    private static final int UPLOAD_IMAGE = 66;
    private static final int VERIFY_CHALLENGE = 67;
    private static final int VERIFY_USER = 68;

    /**
     * Public extra keys. A key is reused across calls when the payload has the same kind. For
     * example, EXTRA_IS_LIVE carries a boolean for the challenge lists and user stats but an int 1
     * or 0 for the leaderboard. Builder and handler must therefore agree on the Bundle type for
     * each call.
     */
    public static final String EXTRA_ACCOUNT = "PriratoApi:Account";
    public static final String EXTRA_CHALLENGE = "Prirato:Challenge";
    public static final String EXTRA_CHALLENGE_ID = "Prirato:ChallengeId";
    public static final String EXTRA_CHALLENGER_ID = "Prirato:ChallengerId";
    public static final String EXTRA_DO_REFRESH = "Prirato:DoRefresh";
    public static final String EXTRA_EMAIL = "Prirato:Email";
    public static final String EXTRA_IMAGE_URI = "Prirato:ImageUri";
    public static final String EXTRA_IS_LIVE = "Prirato:IsLive";
    public static final String EXTRA_LAST_AD_ID = "Prirato:LastAdId";
    public static final String EXTRA_PAGE_NUMBER = "Prirato:PageNum";
    public static final String EXTRA_PASSWORD = "Prirato:Password";
    public static final String EXTRA_PICK = "Prirato:Pick";
    public static final String EXTRA_PICK_ID = "Prirato:PickId";
    public static final String EXTRA_PICK_ID_CSV = "Prirato:PickIdCsv";
    public static final String EXTRA_SEASON_ID = "Prirato:SeasonId";
    public static final String EXTRA_TRANSACTION_REQUEST = "Prirato:TransReq";
    public static final String EXTRA_USER = "Prirato:User";
    public static final String EXTRA_USER_ID = "Prirato:UserId";
    public static final String EXTRA_VERIFICATION_REQUEST = "Prirato:VerifyReq";

    /**
     * Static guards, one per mutating call, set on entry to the try block and cleared in finally.
     * Because they are static, they belong to the class and not to one service instance. While a
     * guard is true, the matching handler returns at once without calling the API and without
     * posting any event. saveChallengeInProgress covers the answer, create and hide codes
     * together.
     */
    private static boolean connectAccountInProgress;
    private static boolean disconnectAccountInProgress;
    private static boolean forfeitChallengeInProgress;
    private static boolean joinChallengeInProgress;
    private static boolean processPickInProgress;
    private static boolean registerUserInProgress;
    private static boolean removePickInProgress;
    private static boolean reprocessChallengerInProgress;
    private static boolean resetPasswordInProgress;
    private static boolean saveChallengeInProgress;
    private static boolean sendConfirmEmailInProgress;
    private static boolean saveEmailInProgress;
    private static boolean saveOpenInProgress;
    private static boolean savePickInProgress;
    private static boolean savePickMultipleInProgress;
    private static boolean saveTransactionInProgress;
    private static boolean saveUserInProgress;
    private static boolean sendMagicLinkInProgress;
    private static boolean uploadImageInProgress;
    private static boolean verifyChallengeInProgress;
    private static boolean verifyUserInProgress;

    /**
     * Filled by the app component in onCreate. Only getChallengeList writes to it, through
     * setChallengeJoined.
     */
    @Inject Datastore datastore;

    /**
     * Cached converter for reading model extras. It is created lazily by getGson and lives as long
     * as this service instance.
     */
    private Gson gson;
    /**
     * One client per service instance, built in onCreate with this service as its context.
     * Handlers rely on it being non-null, so it must be set before onHandleIntent runs.
     */
    PriratoApi priratoApi;

    /**
     * IntentService names its worker thread after the string passed here. That thread handles the
     * queued intents one after another.
     */
    public PriratoApiService() {
        super("PriratoApiService");
    }

    /**
     * Posts a ConnectAccountEvent carrying the returned Account on success. A non-success status
     * is turned into an error response by handleErrRsp.
     */
    private void connectAccount(Bundle extras) {
        if (connectAccountInProgress) return;

        OttoResponse<Account> response = new OttoResponse<Account>();

        // Decoding happens before the try block, so malformed JSON in the extra is not caught
        // here. Gson returns null for a null string, so a missing extra passes a null Account to
        // the API.
        Account account = getGson().fromJson(extras.getString(EXTRA_ACCOUNT), Account.class);

        try {
            connectAccountInProgress = true;
            // execute blocks the worker thread until the server answers or the call fails. That is
            // acceptable here because onHandleIntent already runs off the main thread.
            Response<Account> webResponse = priratoApi.connectAccount(account).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            // Clearing the guard in finally means a thrown call cannot leave it stuck at true.
            // Otherwise every later connect request would return early and post nothing.
            connectAccountInProgress = false;
        }

        // The post is made from the worker thread after the guard has been cleared. A subscriber
        // that starts another connect in response therefore finds the guard free.
        PriratoBusProvider.getInstance().post(new ConnectAccountEvent(response));
    }

    /**
     * The account is stored as JSON so the service can rebuild an Account from a plain string
     * extra.
     */
    public static Intent connectAccountIntent(Context context, Account account) {
        Intent intent = getIntentBase(context, CONNECT_ACCOUNT);

        intent.putExtra(EXTRA_ACCOUNT, PriratoApi.getGson().toJson(account));

        return intent;
    }

    /**
     * The returned Response is not read here. response.error is set only when execute throws, so a
     * DisconnectAccountEvent without an error means the call completed without an exception.
     */
    private void disconnectAccount(Bundle extras) {
        if (disconnectAccountInProgress) return;

        OttoResponse<Void> response = new OttoResponse<Void>();

        Account account = getGson().fromJson(extras.getString(EXTRA_ACCOUNT), Account.class);

        try {
            disconnectAccountInProgress = true;
            // A 4xx or 5xx status does not throw from execute. This handler leaves such an answer
            // undistinguished from success.
            priratoApi.disconnectAccount(account).execute();
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            disconnectAccountInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new DisconnectAccountEvent(response));
    }

    /**
     * Mirrors connectAccountIntent and uses the same EXTRA_ACCOUNT key. The two differ only in the
     * call code.
     */
    public static Intent disconnectAccountIntent(Context context, Account account) {
        Intent intent = getIntentBase(context, DISCONNECT_ACCOUNT);

        intent.putExtra(EXTRA_ACCOUNT, PriratoApi.getGson().toJson(account));

        return intent;
    }

    /**
     * Same pattern as disconnectAccount. Only an exception from execute marks the
     * ForfeitChallengeEvent as failed, and the status code is not recorded.
     */
    private void forfeitChallenge(Bundle extras) {
        if (forfeitChallengeInProgress) return;

        OttoResponse<Void> response = new OttoResponse<Void>();

        // The id is read with getInt, so an intent without it asks the API to forfeit challenger
        // 0.
        int challengerId = extras.getInt(EXTRA_CHALLENGER_ID);

        try {
            forfeitChallengeInProgress = true;
            priratoApi.forfeitChallenge(challengerId).execute();
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            forfeitChallengeInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new ForfeitChallengeEvent(response));
    }

    /**
     * Stores the challenger id as an int extra, matching the getInt read in forfeitChallenge.
     */
    public static Intent forfeitChallengeIntent(Context context, int challengerId) {
        Intent intent = getIntentBase(context, FORFEIT_CHALLENGE);

        intent.putExtra(EXTRA_CHALLENGER_ID, challengerId);

        return intent;
    }

    /**
     * Fetches an in-game ad without any in-progress guard. Repeated requests are each executed in
     * queue order and each posts its own GetAdEvent.
     */
    private void getAd(Bundle extras) {
        OttoResponse<InGameAd> response = new OttoResponse<InGameAd>();

        // containsKey keeps "not given" apart from 0. Without it, getInt would turn an absent id
        // into 0, and the API would receive 0 instead of null.
        Integer challengerId = extras.containsKey(EXTRA_CHALLENGER_ID)
                ? extras.getInt(EXTRA_CHALLENGER_ID)
                : null;

        // Same optional read for the last ad id. For example, getAdIntent(ctx, 12, null) yields
        // challengerId 12 and adId null.
        Integer adId = extras.containsKey(EXTRA_LAST_AD_ID)
                ? extras.getInt(EXTRA_LAST_AD_ID)
                : null;

        try {
            Response<InGameAd> webResponse = priratoApi.getAd(challengerId, adId).execute();

            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetAdEvent(response));
    }

    /**
     * Optional values are written only when non-null. getAd can then tell an absent argument from
     * one set to 0.
     */
    public static Intent getAdIntent(Context context, Integer challengerId, Integer adId) {
        Intent intent = getIntentBase(context, GET_AD);

        if (challengerId != null) intent.putExtra(EXTRA_CHALLENGER_ID, challengerId);
        if (adId != null) intent.putExtra(EXTRA_LAST_AD_ID, adId);

        return intent;
    }

    /**
     * Looks up by challenger id. getChallengeByUser posts the same GetChallengeEvent type, so a
     * subscriber cannot tell which lookup produced an event.
     */
    private void getChallenge(Bundle extras) {
        OttoResponse<Challenge> response = new OttoResponse<Challenge>();

        int challengerId = extras.getInt(EXTRA_CHALLENGER_ID);

        try {
            Response<Challenge> webResponse = priratoApi.getChallenge(challengerId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetChallengeEvent(response));
    }

    /**
     * Looks up by challenge id rather than challenger id, then posts GetChallengeEvent like
     * getChallenge.
     */
    private void getChallengeByUser(Bundle extras) {
        OttoResponse<Challenge> response = new OttoResponse<Challenge>();

        int challengeId = extras.getInt(EXTRA_CHALLENGE_ID);

        try {
            Response<Challenge> webResponse = priratoApi.getChallengeByUser(challengeId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        // Shared event type with getChallenge. Both results reach the same subscribers.
        PriratoBusProvider.getInstance().post(new GetChallengeEvent(response));
    }

    /**
     * Puts the id under EXTRA_CHALLENGE_ID, the key that getChallengeByUser reads.
     */
    public static Intent getChallengeByUserIntent(Context context, int challengeId) {
        Intent intent = getIntentBase(context, GET_CHALLENGE_BY_USER);

        intent.putExtra(EXTRA_CHALLENGE_ID, challengeId);

        return intent;
    }

    /**
     * Puts the id under EXTRA_CHALLENGER_ID, the key that getChallenge reads.
     */
    public static Intent getChallengeIntent(Context context, int challengerId) {
        Intent intent = getIntentBase(context, GET_CHALLENGE);

        intent.putExtra(EXTRA_CHALLENGER_ID, challengerId);

        return intent;
    }

    /**
     * Loads one page of challenges, live or not. As a side effect, it records in datastore that
     * the user has joined a challenge.
     */
    private void getChallengeList(Bundle extras) {
        OttoResponse<ChallengeList> response = new OttoResponse<ChallengeList>();

        // The value is stored as a boolean by getChallengeListIntent, so getBoolean is the
        // matching read. A missing key reads as false.
        boolean isLive = extras.getBoolean(EXTRA_IS_LIVE);
        int pageNum = extras.getInt(EXTRA_PAGE_NUMBER);

        try {
            Response<ChallengeList> webResponse = priratoApi.getChallengeList(isLive, pageNum).execute();
            if (webResponse.isSuccessful()) {
                response.returnValue = webResponse.body();
                // The flag is only ever set to true here, never cleared. It is set only for a
                // non-empty live page. For example, live page 0 with 3 challenges sets it, while a
                // non-live page or an empty live page leaves it as it was.
                if (response.returnValue != null
                        && response.returnValue.size() > 0
                        && isLive) {
                    datastore.setChallengeJoined(true);
                }
            }
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        // isLive travels with the event so subscribers can match the answer to the live or
        // non-live request they made.
        PriratoBusProvider.getInstance().post(new GetChallengeListEvent(response, isLive));
    }

    /**
     * Page number and live flag are both required extras. Page numbering is passed through to the
     * API unchanged.
     */
    public static Intent getChallengeListIntent(Context context, boolean isLive, int pageNum) {
        Intent intent = getIntentBase(context, GET_CHALLENGE_LIST);

        intent.putExtra(EXTRA_IS_LIVE, isLive);
        intent.putExtra(EXTRA_PAGE_NUMBER, pageNum);

        return intent;
    }

    /**
     * Reads the challenger list for one challenger id and posts GetChallengerListEvent. The call
     * has no in-progress guard.
     */
    private void getChallengerList(Bundle extras) {
        OttoResponse<ChallengerList> response = new OttoResponse<ChallengerList>();

        int challengerId = extras.getInt(EXTRA_CHALLENGER_ID);

        try {
            Response<ChallengerList> webResponse = priratoApi.getChallengerList(challengerId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetChallengerListEvent(response));
    }

    public static Intent getChallengerListIntent(Context context, int challengerId) {
        Intent intent = getIntentBase(context, GET_CHALLENGER_LIST);

        intent.putExtra(EXTRA_CHALLENGER_ID, challengerId);

        return intent;
    }

    /**
     * Fetches the status of one challenger and posts GetChallengerStatusEvent. Failures come from
     * handleErrRsp or from the exception branch.
     */
    private void getChallengerStatus(Bundle extras) {
        OttoResponse<Challenger> response = new OttoResponse<Challenger>();

        int challengerId = extras.getInt(EXTRA_CHALLENGER_ID);

        try {
            Response<Challenger> webResponse = priratoApi.getChallengerStatus(challengerId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetChallengerStatusEvent(response));
    }

    public static Intent getChallengerStatusIntent(Context context, int challengerId) {
        Intent intent = getIntentBase(context, GET_CHALLENGER_STATUS);

        intent.putExtra(EXTRA_CHALLENGER_ID, challengerId);

        return intent;
    }

    /**
     * Loads the friends of a user. The result is posted as GetUserListEvent, since the payload is
     * a plain list of User.
     */
    private void getFriendsList(Bundle extras) {
        OttoResponse<List<User>> response = new OttoResponse<List<User>>();

        int userId = extras.getInt(EXTRA_USER_ID);
        // Read as an int because the builder stores doRefresh as 1 or 0. An intent without the key
        // gives 0.
        int doRefresh = extras.getInt(EXTRA_DO_REFRESH);

        try {
            Response<List<User>> webResponse = priratoApi.getFriends(userId, doRefresh).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetUserListEvent(response));
    }

    /**
     * Converts the boolean to 1 or 0 before storing it. getFriendsList reads the value with getInt
     * and passes the int on to the API.
     */
    public static Intent getFriendsListIntent(Context context, int userId, boolean doRefresh) {
        Intent intent = getIntentBase(context, GET_FRIENDS_LIST);

        intent.putExtra(EXTRA_USER_ID, userId);
        // Storing a boolean here would make the getInt read in getFriendsList fall back to 0 every
        // time.
        intent.putExtra(EXTRA_DO_REFRESH, doRefresh ? 1 : 0);

        return intent;
    }

    /**
     * Builds the HIDE_CHALLENGE request. onHandleIntent sends it to saveChallenge with
     * ChallengeSaveType.Hide, using the challenge JSON and the user id.
     */
    public static Intent getHideChallengeIntent(Context context, Challenge challenge, int userId) {
        Intent intent = getIntentBase(context, HIDE_CHALLENGE);

        intent.putExtra(EXTRA_CHALLENGE, PriratoApi.getGson().toJson(challenge));
        intent.putExtra(EXTRA_USER_ID, userId);

        return intent;
    }

    /**
     * Every builder starts here, so each intent targets this service explicitly and carries its
     * call code under API_CALL.
     */
    private static Intent getIntentBase(Context context, int apiCall) {
        Intent result = new Intent(context, PriratoApiService.class);

        result.putExtra(API_CALL, apiCall);

        return result;
    }

    /**
     * Loads one leaderboard page for a season. getLeaderboardFriends posts the same
     * GetLeaderboardEvent type.
     */
    private void getLeaderboard(Bundle extras) {
        OttoResponse<List<LeaderboardStats>> response = new OttoResponse<List<LeaderboardStats>>();

        // isLive is read as an int because getLeaderboardIntent stores 1 or 0. This differs from
        // getChallengeList, which stores and reads a boolean under the same key.
        int isLive = extras.getInt(EXTRA_IS_LIVE);
        int seasonId = extras.getInt(EXTRA_SEASON_ID);
        int pageNum = extras.getInt(EXTRA_PAGE_NUMBER);

        try {
            Response<List<LeaderboardStats>> webResponse = priratoApi.getLeaderboard(isLive, seasonId, pageNum).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetLeaderboardEvent(response));
    }

    /**
     * Friend-scoped leaderboard page, keyed by user id instead of the live flag. It posts
     * GetLeaderboardEvent, the same event type as getLeaderboard.
     */
    private void getLeaderboardFriends(Bundle extras) {
        OttoResponse<List<LeaderboardStats>> response = new OttoResponse<List<LeaderboardStats>>();

        int userId = extras.getInt(EXTRA_USER_ID);
        int seasonId = extras.getInt(EXTRA_SEASON_ID);
        int pageNum = extras.getInt(EXTRA_PAGE_NUMBER);

        try {
            Response<List<LeaderboardStats>> webResponse = priratoApi.getLeaderboardFriends(userId, seasonId, pageNum).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        // Shared event type, so a subscriber receives friend and global leaderboard pages through
        // one handler.
        PriratoBusProvider.getInstance().post(new GetLeaderboardEvent(response));
    }

    /**
     * Writes user, season and page as int extras. These are the three keys that
     * getLeaderboardFriends reads.
     */
    public static Intent getLeaderboardFriendsIntent(Context context, int userId, int seasonId, int pageNum) {
        Intent intent = getIntentBase(context, GET_LEADERBOARD_FRIENDS);

        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_SEASON_ID, seasonId);
        intent.putExtra(EXTRA_PAGE_NUMBER, pageNum);

        return intent;
    }

    /**
     * The season and page extras are shared with the friends variant. Only this builder adds the
     * live flag.
     */
    public static Intent getLeaderboardIntent(Context context, boolean isLive, int seasonId, int pageNum) {
        Intent intent = getIntentBase(context, GET_LEADERBOARD);

        // Stored as 1 or 0 because getLeaderboard reads the value with getInt.
        intent.putExtra(EXTRA_IS_LIVE, isLive ? 1 : 0);
        intent.putExtra(EXTRA_SEASON_ID, seasonId);
        intent.putExtra(EXTRA_PAGE_NUMBER, pageNum);

        return intent;
    }

    /**
     * Fetches the on-deck list for a challenge within a season. Both ids default to 0 when their
     * extras are absent.
     */
    private void getOnDeckList(Bundle extras) {
        OttoResponse<List<OnDeck>> response = new OttoResponse<List<OnDeck>>();

        int challengeId = extras.getInt(EXTRA_CHALLENGE_ID);
        int seasonId = extras.getInt(EXTRA_SEASON_ID);

        try {
            Response<List<OnDeck>> webResponse = priratoApi.getOnDeckList(challengeId, seasonId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetOnDeckListEvent(response));
    }

    public static Intent getOnDeckListIntent(Context context, int challengeId, int seasonId) {
        Intent intent = getIntentBase(context, GET_ON_DECK_LIST);

        intent.putExtra(EXTRA_CHALLENGE_ID, challengeId);
        intent.putExtra(EXTRA_SEASON_ID, seasonId);

        return intent;
    }

    /**
     * Loads open challenges for the live or non-live mode. Unlike getChallengeList, this does not
     * touch datastore.
     */
    private void getOpenChallengeList(Bundle extras) {
        OttoResponse<ChallengeList> response = new OttoResponse<ChallengeList>();

        // Read as a boolean, matching the boolean that getOpenChallengeListIntent stores.
        boolean isLive = extras.getBoolean(EXTRA_IS_LIVE);

        try {
            Response<ChallengeList> webResponse = priratoApi.getOpenChallengeList(isLive).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        // The live flag is echoed in the event so subscribers can pair answers with requests.
        PriratoBusProvider.getInstance().post(new GetOpenChallengeListEvent(response, isLive));
    }

    public static Intent getOpenChallengeListIntent(Context context, boolean isLive) {
        Intent intent = getIntentBase(context, GET_OPEN_CHALLENGE_LIST);

        intent.putExtra(EXTRA_IS_LIVE, isLive);

        return intent;
    }

    /**
     * Single pick lookup. removePick also posts GetPickEvent, so subscribers receive both kinds of
     * result the same way.
     */
    private void getPick(Bundle extras) {
        OttoResponse<Pick> response = new OttoResponse<Pick>();

        int pickId = extras.getInt(EXTRA_PICK_ID);

        try {
            Response<Pick> webResponse = priratoApi.getPick(pickId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetPickEvent(response));
    }

    public static Intent getPickIntent(Context context, int pickId) {
        Intent intent = getIntentBase(context, GET_PICK);

        intent.putExtra(EXTRA_PICK_ID, pickId);

        return intent;
    }

    /**
     * Loads the picks of a challenger. priratoApi.getPicks returns the list directly instead of a
     * Call, so there is no status check and handleErrRsp is not used.
     */
    private void getPickList(Bundle extras) {
        OttoResponse<PickList> response = new OttoResponse<PickList>();

        int challengerId = extras.getInt(EXTRA_CHALLENGER_ID);

        try {
            // Any failure inside getPicks has to surface as an exception to be reported. It then
            // lands in the catch branch with the generic message.
            response.returnValue = priratoApi.getPicks(challengerId);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetPickListEvent(response));
    }

    public static Intent getPickListIntent(Context context, int challengerId) {
        Intent intent = getIntentBase(context, GET_PICK_LIST);

        intent.putExtra(EXTRA_CHALLENGER_ID, challengerId);

        return intent;
    }

    /**
     * Loads the seasons for a user id and posts GetSeasonListEvent.
     */
    private void getSeasonList(Bundle extras) {
        OttoResponse<List<Season>> response = new OttoResponse<List<Season>>();

        int userId = extras.getInt(EXTRA_USER_ID);

        try {
            Response<List<Season>> webResponse = priratoApi.getSeasonList(userId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetSeasonListEvent(response));
    }

    public static Intent getSeasonListIntent(Context context, int userId) {
        Intent intent = getIntentBase(context, GET_SEASON_LIST);

        intent.putExtra(EXTRA_USER_ID, userId);

        return intent;
    }

    /**
     * Takes no extras. The Bundle parameter only keeps the handler signature the same as the
     * others.
     */
    private void getStates(Bundle extras) {
        OttoResponse<LocationStateList> response = new OttoResponse<LocationStateList>();

        try {
            Response<LocationStateList> webResponse = priratoApi.getStates().execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetStatesEvent(response));
    }

    public static Intent getStatesIntent(Context context) {
        return getIntentBase(context, GET_STATES);
    }

    /**
     * Loads transactions without arguments. The request carries only its call code.
     */
    private void getTransactions(Bundle extras) {
        OttoResponse<List<Transaction>> response = new OttoResponse<List<Transaction>>();

        try {
            Response<List<Transaction>> webResponse = priratoApi.getTransactions().execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetTransactionsEvent(response));
    }

    public static Intent getTransactionsIntent(Context context) {
        return getIntentBase(context, GET_TRANSACTIONS);
    }

    /**
     * Loads the current user. No id is sent, so which user is returned depends on what PriratoApi
     * supplies.
     */
    private void getUser(Bundle extras) {
        OttoResponse<User> response = new OttoResponse<User>();

        try {
            Response<User> webResponse = priratoApi.getUser().execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetUserEvent(response));
    }

    public static Intent getUserIntent(Context context) {
        return getIntentBase(context, GET_USER);
    }

    /**
     * The no-argument form of getUserStats posts a single UserStats in GetUserStatsEvent.
     * getUserStatsList uses the user-and-season form instead.
     */
    private void getUserStats(Bundle extras) {
        OttoResponse<UserStats> response = new OttoResponse<UserStats>();

        try {
            Response<UserStats> webResponse = priratoApi.getUserStats().execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetUserStatsEvent(response));
    }

    public static Intent getUserStatsIntent(Context context) {
        return getIntentBase(context, GET_USER_STATS);
    }

    /**
     * Loads a list of stats for a user and posts GetUserStatsListEvent.
     */
    private void getUserStatsList(Bundle extras) {
        OttoResponse<List<UserStats>> response = new OttoResponse<List<UserStats>>();

        int userId = extras.getInt(EXTRA_USER_ID);
        // EXTRA_IS_LIVE is reused here for the current-season flag. An absent key becomes false,
        // so getUserStatsListIntent(ctx, 5, null) asks for user 5 with false.
        Boolean isCurrentSeason = extras.containsKey(EXTRA_IS_LIVE)
                ? extras.getBoolean(EXTRA_IS_LIVE)
                : false;

        try {
            Response<List<UserStats>> webResponse = priratoApi.getUserStats(userId, isCurrentSeason).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new GetUserStatsListEvent(response));
    }

    /**
     * A null isCurrentSeason leaves the extra unset. The handler then reads it as false.
     */
    public static Intent getUserStatsListIntent(Context context, int userId, Boolean isCurrentSeason) {
        Intent intent = getIntentBase(context, GET_USER_STATS_LIST);

        intent.putExtra(EXTRA_USER_ID, userId);
        // Written as a boolean because getUserStatsList reads it with getBoolean.
        if (isCurrentSeason != null) intent.putExtra(EXTRA_IS_LIVE, isCurrentSeason);

        return intent;
    }

    /**
     * Marks the response as a server-side failure. Callers reassign response to the returned
     * object, which is the same instance they passed in.
     */
    private <T> OttoResponse<T> handleErrRsp(OttoResponse<T> response, Response webResponse) {
        // This error code is distinct from ERROR_IO, so subscribers can tell a non-success answer
        // from a thrown exception. For example, a 404 without a Message header gives
        // httpStatusCode 404 and the generic text.
        response.error = OttoResponse.ERROR_PRIRATO;
        // The server's "Message" header becomes errorMessage only when it is present and
        // non-empty; otherwise the generic text is used. httpStatusCode is always recorded.
        if (webResponse != null) response.httpStatusCode = webResponse.code();
        if (webResponse != null && !TextUtils.isEmpty(webResponse.headers().get("Message"))) {
            response.errorMessage = webResponse.headers().get("Message");
        } else {
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
        }
        return response;
    }

    /**
     * Joins a challenge by id. The result is posted as SaveChallengeEvent, the same type as
     * saveChallenge, so subscribers handle join and save results together.
     */
    private void joinChallenge(Bundle extras) {
        if (joinChallengeInProgress) return;

        OttoResponse<Challenge> response = new OttoResponse<Challenge>();

        int challengeId = extras.getInt(EXTRA_CHALLENGE_ID);

        try {
            joinChallengeInProgress = true;
            Response<Challenge> webResponse = priratoApi.joinChallenge(challengeId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            joinChallengeInProgress = false;
        }

        // Shared event type with saveChallenge.
        PriratoBusProvider.getInstance().post(new SaveChallengeEvent(response));
    }

    public static Intent joinChallengeIntent(Context context, int challengeId) {
        Intent intent = getIntentBase(context, JOIN_CHALLENGE);

        intent.putExtra(EXTRA_CHALLENGE_ID, challengeId);

        return intent;
    }

    /**
     * The API returns AuthInfo directly, so failures arrive only as exceptions. The account and
     * user are both posted back alongside the result.
     */
    private void loginOtherOauth(Bundle extras) {
        OttoResponse<AuthInfo> response = new OttoResponse<AuthInfo>();

        // Uses the static PriratoApi.getGson(), not this service's cached getGson(). These are the
        // same settings the builder used to write the JSON.
        Account account = PriratoApi.getGson().fromJson(extras.getString(EXTRA_ACCOUNT), Account.class);
        User user = PriratoApi.getGson().fromJson(extras.getString(EXTRA_USER), User.class);

        try {
            response.returnValue = priratoApi.loginOtherOauth(account);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            // LoginFragment registers a new Facebook user on a 404.
            if (ex instanceof retrofit2.HttpException) response.httpStatusCode = ((retrofit2.HttpException) ex).code();
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        // Posting the original account and user lets the subscriber retry or register with the
        // same data after a failure.
        PriratoBusProvider.getInstance().post(new LoginUserOtherEvent(response, account, user));
    }

    public static Intent loginOtherOauthIntent(Context context, Account account, User user) {
        Intent intent = getIntentBase(context, LOGIN_OTHER_OAUTH);

        intent.putExtra(EXTRA_ACCOUNT, PriratoApi.getGson().toJson(account));
        intent.putExtra(EXTRA_USER, PriratoApi.getGson().toJson(user));

        return intent;
    }

    /**
     * Logs in with email and password. Non-success answers go through handleErrRsp, so
     * httpStatusCode and any Message header reach the event.
     */
    private void loginStandardOauth(Bundle extras) {
        OttoResponse<AuthInfo> response = new OttoResponse<AuthInfo>();

        String email = extras.getString(EXTRA_EMAIL);
        String password = extras.getString(EXTRA_PASSWORD);

        try {
            Response<AuthInfo> webResponse = priratoApi.loginStandardOauth(email, password).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        // Email and password are posted back with the result, so the subscriber has them without
        // keeping its own copy.
        PriratoBusProvider.getInstance().post(new LoginOauthEvent(response, email, password));
    }

    public static Intent loginStandardOauthIntent(Context context, String email, String password) {
        Intent intent = getIntentBase(context, LOGIN_STANDARD_OAUTH);

        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_PASSWORD, password);

        return intent;
    }

    /**
     * Polls several picks at once, identified by a comma-separated id string. The string is passed
     * to the API as given.
     */
    private void pollPicks(Bundle extras) {
        OttoResponse<PickList> response = new OttoResponse<PickList>();

        // getString returns null when the key is missing, and that null goes straight into the API
        // call.
        String pickIdCsv = extras.getString(EXTRA_PICK_ID_CSV);

        try {
            Response<PickList> webResponse = priratoApi.pollPicks(pickIdCsv).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        }

        PriratoBusProvider.getInstance().post(new PollPicksEvent(response));
    }

    public static Intent pollPicksIntent(Context context, String pickIdCsv) {
        Intent intent = getIntentBase(context, POLL_PICKS);

        intent.putExtra(EXTRA_PICK_ID_CSV, pickIdCsv);

        return intent;
    }

    /**
     * Guarded like the other mutating calls. A second process request that arrives while the guard
     * is set posts no ProcessPickEvent.
     */
    private void processPick(Bundle extras) {
        if (processPickInProgress) return;

        OttoResponse<Pick> response = new OttoResponse<Pick>();

        int pickId = extras.getInt(EXTRA_PICK_ID);

        try {
            processPickInProgress = true;
            Response<Pick> webResponse = priratoApi.processPick(pickId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            processPickInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new ProcessPickEvent(response));
    }

    public static Intent processPickIntent(Context context, int pickId) {
        Intent intent = getIntentBase(context, PROCESS_PICK);

        intent.putExtra(EXTRA_PICK_ID, pickId);

        return intent;
    }

    /**
     * Registers a user. registerUser on the API returns the User directly, so only exceptions mark
     * failure.
     */
    private void registerUser(Bundle extras) {
        if (registerUserInProgress) return;

        OttoResponse<User> response = new OttoResponse<User>();

        // A missing extra gives a null user, which is passed to the API as is. registerUserIntent
        // omits the extra when given null.
        User user = extras.containsKey(EXTRA_USER)
                ? getGson().fromJson(extras.getString(EXTRA_USER), User.class)
                : null;

        try {
            registerUserInProgress = true;
            // There is no Response to inspect here. An HTTP error is seen only if registerUser
            // throws.
            response.returnValue = priratoApi.registerUser(user);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            registerUserInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new RegisterUserEvent(response));
    }

    public static Intent registerUserIntent(Context context, User user) {
        Intent intent = getIntentBase(context, REGISTER_USER);

        if (user != null) intent.putExtra(EXTRA_USER, PriratoApi.getGson().toJson(user));

        return intent;
    }

    /**
     * Removes a pick and posts the returned Pick as GetPickEvent, the event type that getPick
     * uses.
     */
    private void removePick(Bundle extras) {
        if (removePickInProgress) return;

        OttoResponse<Pick> response = new OttoResponse<Pick>();

        Pick pick = getGson().fromJson(extras.getString(EXTRA_PICK), Pick.class);

        try {
            removePickInProgress = true;
            Response<Pick> webResponse = priratoApi.removePick(pick).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            removePickInProgress = false;
        }

        // Shared with getPick, so a subscriber that refreshes on GetPickEvent also sees removals.
        PriratoBusProvider.getInstance().post(new GetPickEvent(response));
    }

    public static Intent removePickIntent(Context context, Pick pick) {
        Intent intent = getIntentBase(context, REMOVE_PICK);

        intent.putExtra(EXTRA_PICK, PriratoApi.getGson().toJson(pick));

        return intent;
    }

    /**
     * Reprocesses a challenger. The result is a Challenge, posted as ReprocessChallengerEvent.
     */
    private void reprocessChallenger(Bundle extras) {
        if (reprocessChallengerInProgress) return;

        OttoResponse<Challenge> response = new OttoResponse<Challenge>();

        int challengerId = extras.getInt(EXTRA_CHALLENGER_ID);

        try {
            reprocessChallengerInProgress = true;
            Response<Challenge> webResponse = priratoApi.reprocessChallenger(challengerId).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            reprocessChallengerInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new ReprocessChallengerEvent(response));
    }

    public static Intent reprocessChallengerIntent(Context context, int challengerId) {
        Intent intent = getIntentBase(context, REPROCESS_CHALLENGER);

        intent.putExtra(EXTRA_CHALLENGER_ID, challengerId);

        return intent;
    }

    /**
     * Asks the API to reset a password for the given user. Only an exception marks the event as
     * failed, since the Response is not read.
     */
    private void resetPassword(Bundle extras) {
        if (resetPasswordInProgress) return;

        OttoResponse<Void> response = new OttoResponse<Void>();

        User user = getGson().fromJson(extras.getString(EXTRA_USER), User.class);

        try {
            resetPasswordInProgress = true;
            // A non-success status returned here does not set response.error.
            priratoApi.resetPassword(user).execute();
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            resetPasswordInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new ResetPasswordEvent(response));
    }

    public static Intent resetPasswordIntent(Context context, User user) {
        Intent intent = getIntentBase(context, RESET_PASSWORD);

        intent.putExtra(EXTRA_USER, PriratoApi.getGson().toJson(user));

        return intent;
    }

    /**
     * Shared by the answer, create and hide codes; saveType tells the API which operation to
     * perform. All three use one guard, so an answer and a create cannot both be handled while the
     * guard is set.
     */
    private void saveChallenge(Bundle extras, PriratoApi.ChallengeSaveType saveType) {
        // The guard covers all three save types. While it is set, a hide request also returns
        // without posting.
        if (saveChallengeInProgress) return;

        OttoResponse<Challenge> response = new OttoResponse<Challenge>();

        Challenge challenge = getGson().fromJson(extras.getString(EXTRA_CHALLENGE), Challenge.class);
        int userId = extras.getInt(EXTRA_USER_ID);

        try {
            saveChallengeInProgress = true;
            // The challenge JSON and user id come from the intent, and saveType comes from the
            // switch case in onHandleIntent.
            Response<Challenge> webResponse = priratoApi.saveChallenge(challenge, userId, saveType).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            saveChallengeInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SaveChallengeEvent(response));
    }

    /**
     * Saves a changed email. It posts SaveUserEvent, the same type as saveUser, so subscribers
     * treat both as a user update.
     */
    private void saveEmail(Bundle extras) {
        if (saveEmailInProgress) return;

        OttoResponse<User> response = new OttoResponse<User>();

        User user = getGson().fromJson(extras.getString(EXTRA_USER), User.class);

        try {
            saveEmailInProgress = true;
            Response<User> webResponse = priratoApi.saveEmail(user).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            saveEmailInProgress = false;
        }

        // Shared event type with saveUser.
        PriratoBusProvider.getInstance().post(new SaveUserEvent(response));
    }

    public static Intent saveEmailIntent(Context context, User user) {
        Intent intent = getIntentBase(context, SAVE_EMAIL);

        intent.putExtra(EXTRA_USER, PriratoApi.getGson().toJson(user));

        return intent;
    }

    /**
     * The API answer is ignored. Only an exception marks the SaveOpenEvent as failed.
     */
    private void saveOpen(Bundle extras) {
        if (saveOpenInProgress) return;

        OttoResponse<Void> response = new OttoResponse<Void>();

        User user = getGson().fromJson(extras.getString(EXTRA_USER), User.class);

        try {
            saveOpenInProgress = true;
            priratoApi.saveOpen(user).execute();
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            saveOpenInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SaveOpenEvent(response));
    }

    public static Intent saveOpenIntent(Context context, User user) {
        Intent intent = getIntentBase(context, SAVE_OPEN);

        intent.putExtra(EXTRA_USER, PriratoApi.getGson().toJson(user));

        return intent;
    }

    /**
     * Saves one pick and posts the returned Pick in SavePickEvent. Non-success answers carry the
     * server status and message.
     */
    private void savePick(Bundle extras) {
        if (savePickInProgress) return;

        OttoResponse<Pick> response = new OttoResponse<Pick>();

        Pick pick = getGson().fromJson(extras.getString(EXTRA_PICK), Pick.class);

        try {
            savePickInProgress = true;
            Response<Pick> webResponse = priratoApi.savePick(pick).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            savePickInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SavePickEvent(response));
    }

    public static Intent savePickIntent(Context context, Pick pick) {
        Intent intent = getIntentBase(context, SAVE_PICK);

        intent.putExtra(EXTRA_PICK, PriratoApi.getGson().toJson(pick));

        return intent;
    }

    /**
     * Sends one pick to the multiple-save call. The result is a list of integers rather than a
     * Pick.
     */
    private void savePickMultiple(Bundle extras) {
        if (savePickMultipleInProgress) return;

        // The List<Integer> payload reaches subscribers through SavePickMultipleEvent. The meaning
        // of the integers is set by the API.
        OttoResponse<List<Integer>> response = new OttoResponse<List<Integer>>();

        Pick pick = getGson().fromJson(extras.getString(EXTRA_PICK), Pick.class);

        try {
            savePickMultipleInProgress = true;
            Response<List<Integer>> webResponse = priratoApi.savePickMultiple(pick).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            savePickMultipleInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SavePickMultipleEvent(response));
    }

    public static Intent savePickMultipleIntent(Context context, Pick pick) {
        Intent intent = getIntentBase(context, SAVE_PICK_MULTIPLE);

        intent.putExtra(EXTRA_PICK, PriratoApi.getGson().toJson(pick));

        return intent;
    }

    /**
     * Saves a transaction read from EXTRA_TRANSACTION_REQUEST and posts the stored Transaction on
     * success.
     */
    private void saveTransaction(Bundle extras) {
        if (saveTransactionInProgress) return;

        OttoResponse<Transaction> response = new OttoResponse<Transaction>();

        Transaction transaction = getGson().fromJson(extras.getString(EXTRA_TRANSACTION_REQUEST), Transaction.class);

        try {
            saveTransactionInProgress = true;
            Response<Transaction> webResponse = priratoApi.saveTransaction(transaction).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            saveTransactionInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SaveTransactionEvent(response));
    }

    public static Intent saveTransactionIntent(Context context, Transaction transaction) {
        Intent intent = getIntentBase(context, SAVE_TRANSACTION);

        intent.putExtra(EXTRA_TRANSACTION_REQUEST, PriratoApi.getGson().toJson(transaction));

        return intent;
    }

    /**
     * Saves a user and posts SaveUserEvent. Its guard is separate from saveEmailInProgress, so the
     * two calls do not block each other.
     */
    private void saveUser(Bundle extras) {
        if (saveUserInProgress) return;

        OttoResponse<User> response = new OttoResponse<User>();

        User user = getGson().fromJson(extras.getString(EXTRA_USER), User.class);

        try {
            saveUserInProgress = true;
            Response<User> webResponse = priratoApi.saveUser(user).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            saveUserInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SaveUserEvent(response));
    }

    public static Intent saveUserIntent(Context context, User user) {
        Intent intent = getIntentBase(context, SAVE_USER);

        intent.putExtra(EXTRA_USER, PriratoApi.getGson().toJson(user));

        return intent;
    }

    /**
     * Sends a confirmation email. Unlike resetPassword, it reads the status, so failures carry
     * httpStatusCode and any Message header.
     */
    private void sendConfirmEmail(Bundle extras) {
        if (sendConfirmEmailInProgress) return;

        OttoResponse<Void> response = new OttoResponse<Void>();

        String email = extras.getString(EXTRA_EMAIL);

        try {
            sendConfirmEmailInProgress = true;
            Response<Void> webResponse = priratoApi.sendConfirmEmail(email).execute();
            // For a Void call, the body is null, so a success event has a null returnValue and no
            // error.
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            sendConfirmEmailInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SendConfirmEmailEvent(response));
    }

    public static Intent sendConfirmEmailIntent(Context context, String email) {
        Intent intent = getIntentBase(context, SEND_CONFIRM_EMAIL);

        intent.putExtra(EXTRA_EMAIL, email);

        return intent;
    }

    /**
     * Same shape as sendConfirmEmail, with its own guard and event type.
     */
    private void sendMagicLink(Bundle extras) {
        if (sendMagicLinkInProgress) return;

        OttoResponse<Void> response = new OttoResponse<Void>();

        String email = extras.getString(EXTRA_EMAIL);

        try {
            sendMagicLinkInProgress = true;
            Response<Void> webResponse = priratoApi.sendMagicLink(email).execute();
            if (webResponse.isSuccessful()) response.returnValue = webResponse.body();
            else response = handleErrRsp(response, webResponse);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            sendMagicLinkInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new SendMagicLinkEvent(response));
    }

    public static Intent sendMagicLinkIntent(Context context, String email) {
        Intent intent = getIntentBase(context, SEND_MAGIC_LINK);

        intent.putExtra(EXTRA_EMAIL, email);

        return intent;
    }

    /**
     * Uploads a picture given as a URI string. Only exceptions are reported, since the API
     * Response is not read.
     */
    private void uploadImage(Bundle extras) {
        if (uploadImageInProgress) return;

        OttoResponse<Void> response = new OttoResponse<Void>();

        String imageUri = extras.getString(EXTRA_IMAGE_URI);

        try {
            uploadImageInProgress = true;
            // Parsing happens inside the try block, so a bad or missing string is reported as an
            // IO error event instead of escaping onHandleIntent.
            Uri uri = Uri.parse(imageUri);
            priratoApi.uploadUserPicture(uri).execute();
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            uploadImageInProgress = false;
        }

        PriratoBusProvider.getInstance().post(new UploadFileEvent(response));
    }

    public static Intent uploadImageIntent(Context context, String imageUri) {
        Intent intent = getIntentBase(context, UPLOAD_IMAGE);

        intent.putExtra(EXTRA_IMAGE_URI, imageUri);

        return intent;
    }

    /**
     * Sends a verification request for a challenge. The API returns its result directly.
     */
    private void verifyChallenge(Bundle extras) {
        if (verifyChallengeInProgress) return;

        // Raw OttoResponse, so returnValue takes whatever type verifyChallenge returns.
        // Subscribers must cast it themselves.
        OttoResponse response = new OttoResponse();

        VerificationRequest request = getGson().fromJson(
                extras.getString(EXTRA_VERIFICATION_REQUEST), VerificationRequest.class);

        try {
            verifyChallengeInProgress = true;
            // Without a Response object, server failures appear only if verifyChallenge throws.
            response.returnValue = priratoApi.verifyChallenge(request);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            verifyChallengeInProgress = false;
        }

        // The type constant tells subscribers that this VerificationEvent came from a challenge
        // check, not a user check.
        PriratoBusProvider.getInstance().post(
                new VerificationEvent(response, VerificationEvent.VERIFICATION_TYPE_CHALLENGE));
    }

    public static Intent verifyChallengeIntent(Context context, VerificationRequest request) {
        Intent intent = getIntentBase(context, VERIFY_CHALLENGE);

        intent.putExtra(EXTRA_VERIFICATION_REQUEST, PriratoApi.getGson().toJson(request));

        return intent;
    }

    /**
     * Mirrors verifyChallenge for user verification. The only differences are the API method, the
     * guard and the event type tag.
     */
    private void verifyUser(Bundle extras) {
        if (verifyUserInProgress) return;

        OttoResponse response = new OttoResponse();

        VerificationRequest request = getGson().fromJson(
                extras.getString(EXTRA_VERIFICATION_REQUEST), VerificationRequest.class);

        try {
            verifyUserInProgress = true;
            response.returnValue = priratoApi.verifyUser(request);
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            response.error = OttoResponse.ERROR_IO;
            response.errorMessage = PriratoApplication.ERROR_GENERIC;
            response.throwable = ex;
        } finally {
            verifyUserInProgress = false;
        }

        PriratoBusProvider.getInstance().post(
                new VerificationEvent(response, VerificationEvent.VERIFICATION_TYPE_USER));
    }

    public static Intent verifyUserIntent(Context context, VerificationRequest request) {
        Intent intent = getIntentBase(context, VERIFY_USER);

        intent.putExtra(EXTRA_VERIFICATION_REQUEST, PriratoApi.getGson().toJson(request));

        return intent;
    }

    /**
     * Lazily builds the converter used to decode model extras. It is created at most once per
     * service instance.
     */
    public Gson getGson() {
        // The field is still null when passed on this first call. Later calls skip the branch and
        // return the cached instance.
        if (gson == null) gson = PriratoApi.getGson(gson);
        return gson;
    }

    /**
     * Reports whether an active network is connected or connecting. It returns false when the
     * system service or the active network info is unavailable.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and this check turns that case into "offline" instead
        // of a crash.
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Injection must happen before any intent is handled, because getChallengeList writes to
     * datastore. IntentService calls onCreate before onHandleIntent. One PriratoApi is created
     * per service instance, with this service as its context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ((PriratoApplication) getApplication()).getAppComponent().injectPriratoApiService(this);
        priratoApi = new PriratoApi(this);
    }

    /**
     * IntentService calls this on its worker thread once per queued intent. The next intent waits
     * until this one's handler has posted its event or returned early.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and no event is posted.
        if (intent == null) return;

        Bundle extras = intent.getExtras();
        // Intents from the builders always carry this key. Without it, getInt gives 0 and the
        // switch takes the ANSWER_CHALLENGE branch.
        int apiCall = extras.getInt(API_CALL);

        // The switch has no default branch. A code that matches no case is dropped without any
        // event, so a new call needs both a constant and a case here.
        switch (apiCall) {
            // Answer, create and hide all route into saveChallenge. Only the ChallengeSaveType
            // argument differs between them.
            case ANSWER_CHALLENGE:
                saveChallenge(extras, PriratoApi.ChallengeSaveType.Answer);
                break;
            case CONNECT_ACCOUNT:
                connectAccount(extras);
                break;
            case CREATE_CHALLENGE:
                saveChallenge(extras, PriratoApi.ChallengeSaveType.Create);
                break;
            case DISCONNECT_ACCOUNT:
                disconnectAccount(extras);
                break;
            case FORFEIT_CHALLENGE:
                forfeitChallenge(extras);
                break;
            case GET_AD:
                getAd(extras);
                break;
            case GET_CHALLENGE:
                getChallenge(extras);
                break;
            case GET_CHALLENGE_BY_USER:
                getChallengeByUser(extras);
                break;
            case GET_CHALLENGE_LIST:
                getChallengeList(extras);
                break;
            case GET_CHALLENGER_LIST:
                getChallengerList(extras);
                break;
            case GET_CHALLENGER_STATUS:
                getChallengerStatus(extras);
                break;
            case GET_FRIENDS_LIST:
                getFriendsList(extras);
                break;
            case GET_LEADERBOARD:
                getLeaderboard(extras);
                break;
            case GET_LEADERBOARD_FRIENDS:
                getLeaderboardFriends(extras);
                break;
            case GET_ON_DECK_LIST:
                getOnDeckList(extras);
                break;
            case GET_OPEN_CHALLENGE_LIST:
                getOpenChallengeList(extras);
                break;
            case GET_PICK:
                getPick(extras);
                break;
            case GET_PICK_LIST:
                getPickList(extras);
                break;
            case GET_SEASON_LIST:
                getSeasonList(extras);
                break;
            case GET_STATES:
                getStates(extras);
                break;
            case GET_TRANSACTIONS:
                getTransactions(extras);
                break;
            case GET_USER:
                getUser(extras);
                break;
            case GET_USER_STATS:
                getUserStats(extras);
                break;
            case GET_USER_STATS_LIST:
                getUserStatsList(extras);
                break;
            case HIDE_CHALLENGE:
                saveChallenge(extras, PriratoApi.ChallengeSaveType.Hide);
                break;
            case JOIN_CHALLENGE:
                joinChallenge(extras);
                break;
            case LOGIN_OTHER_OAUTH:
                loginOtherOauth(extras);
                break;
            case LOGIN_STANDARD_OAUTH:
                loginStandardOauth(extras);
                break;
            case POLL_PICKS:
                pollPicks(extras);
                break;
            case PROCESS_PICK:
                processPick(extras);
                break;
            case REGISTER_USER:
                registerUser(extras);
                break;
            case REMOVE_PICK:
                removePick(extras);
                break;
            case REPROCESS_CHALLENGER:
                reprocessChallenger(extras);
                break;
            case RESET_PASSWORD:
                resetPassword(extras);
                break;
            case SAVE_EMAIL:
                saveEmail(extras);
                break;
            case SAVE_OPEN:
                saveOpen(extras);
                break;
            case SAVE_PICK:
                savePick(extras);
                break;
            case SAVE_PICK_MULTIPLE:
                savePickMultiple(extras);
                break;
            case SAVE_TRANSACTION:
                saveTransaction(extras);
                break;
            case SAVE_USER:
                saveUser(extras);
                break;
            case SEND_CONFIRM_EMAIL:
                sendConfirmEmail(extras);
                break;
            case SEND_MAGIC_LINK:
                sendMagicLink(extras);
                break;
            case UPLOAD_IMAGE:
                uploadImage(extras);
                break;
            case VERIFY_CHALLENGE:
                verifyChallenge(extras);
                break;
            // The last case, like every other case, ends with break. No code runs after the chosen
            // handler returns.
            case VERIFY_USER:
                verifyUser(extras);
                break;
        }
    }

}
