/*
 * Routes an incoming deep link or push notification to the right screen: a challenge game, the
 * join-challenge screen, login, or the start screen. onCreate prefers the intent's URI, then a
 * JSON payload list in the extras, and otherwise opens the start screen. Links naming a challenge
 * or challenger first need stored auth info, then fetch the user through PriratoApiService;
 * replies arrive as Otto bus events, and postGetUserAction, challengeId and challengerId carry the
 * pending step between the handlers. Bus registration lasts from onResume to onPause, so replies
 * reach this activity only while it is resumed.
 */
package com.prirato.baseball.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetChallengeEvent;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.playpusher.PlayPusherCallback;
import com.prirato.baseball.playpusher.PlayPusherError;
import com.prirato.baseball.playpusher.PlayPusherPayload;
import com.prirato.baseball.playpusher.PlayPusherPayloadList;
import com.prirato.baseball.ui.fragment.GameV3Fragment;
import com.prirato.baseball.ui.fragment.JoinChallengeFragment;
import com.prirato.baseball.ui.fragment.LoginFragment;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkPushActivity extends BaseActivity {

    /**
     * Extra key holding the payload list as JSON; getIntent writes it with the shared Gson and
     * handlePush reads it back.
     */
    public static final String EXTRA_PLAY_PUSHER_LIST = "Prirato:PPList";

    /**
     * Values for postGetUserAction: GET_CHALLENGE loads a challenge by challengeId, GOTO_CHALLENGE
     * loads a challenger by challengerId and opens its game.
     */
    private static final int POST_GET_USER_GET_CHALLENGE = 0,
                             POST_GET_USER_GOTO_CHALLENGE = 1;

    private int postGetUserAction;
    private int challengeId,
                challengerId;

    /**
     * A null list gives an intent without the extra, so onCreate falls through to gotoStart.
     */
    public static Intent getIntent(Context context, PlayPusherPayloadList list){
        Intent intent = new Intent(context, DeepLinkPushActivity.class);
        if (null != list)
            intent.putExtra(EXTRA_PLAY_PUSHER_LIST, PriratoApi.getGson().toJson(list));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Uri data = intent.getData();

        // A URI wins over extras, so an intent carrying both is treated as a deep link.
        if (null != data) {
            handleDeepLink(data);
            return;
        }

        if (bundle != null && bundle.containsKey(EXTRA_PLAY_PUSHER_LIST)) {
            handlePush(bundle);
            return;
        }

        gotoStart();
    }

    private void handleDeepLink(Uri data){
        String host = data.getHost();
        // The host picks the action case-insensitively, e.g. a host of "Challenge" or "CHALLENGE"
        // takes this first branch.
        if (host.equalsIgnoreCase("challenge")){
            handleChallengeHost(data);
        } else if (host.equalsIgnoreCase("challenger")){
            handleChallengerHost(data);
        } else if (host.equalsIgnoreCase("confirm")){
            handleConfirmHost(data);
        } else if (host.equalsIgnoreCase("login")){
            handleLoginHost(data);
        } else if (host.equalsIgnoreCase("magic")){
            handleMagicLink(data);
        } else {
            gotoStart();
        }
    }

    private void handlePush(Bundle bundle){
        // result of saving the received message is ignored
        PlayPusher.saveMessageReceived(bundle, new PlayPusherCallback<Void>() {
            @Override
            public void success(Void aVoid) {
            }
            @Override
            public void error(PlayPusherError error) {
            }
        });

        // onCreate only checked that the key is present; its value may still be empty.
        String json = bundle.getString(EXTRA_PLAY_PUSHER_LIST);
        if (TextUtils.isEmpty(json)) {
            gotoStart();
            return;
        }

        PlayPusherPayloadList list = PriratoApi.getGson().fromJson(json, PlayPusherPayloadList.class);
        if (null == list || 0 == list.size()) {
            gotoStart();
            return;
        }

        // Both ids are reset so a payload that fails to parse leaves 0, which the checks below
        // treat as absent.
        challengeId = challengerId = 0;
        // only the first "r" or "c" payload is used
        for (PlayPusherPayload payload : list){
            // Payload names match case-insensitively; an unparsable value leaves the id at 0 but
            // still ends the loop, so later payloads are not tried.
            if (payload.getName().equalsIgnoreCase("r")) {
                try{
                    challengerId = Integer.parseInt(payload.getValue());
                } catch (Exception ex){}
                break;
            } else if (payload.getName().equalsIgnoreCase("c")) {
                try{
                    challengeId = Integer.parseInt(payload.getValue());
                } catch (Exception ex){}
                break;
            }
        }

        // A challenger id takes precedence, though since the loop stops at the first match only
        // one of the two can be non-zero.
        if (challengerId > 0){
            checkAuth(POST_GET_USER_GOTO_CHALLENGE);
        } else if (challengeId > 0){
            checkAuth(POST_GET_USER_GET_CHALLENGE);
        } else {
            gotoStart();
        }
    }

    private void handleConfirmHost(Uri data){
        // The challenge id comes from the datastore, not from the URI; the link only triggers its
        // use.
        challengeId = datastore.getConfirmChallengeId();
        datastore.setConfirmChallengeId(0); //always reset
        if (challengeId > 0){
            checkAuth(POST_GET_USER_GET_CHALLENGE);
            return;
        }
        gotoStart();
    }

    /**
     * Clears the stored auth and user, then opens login with the start screen beneath it in the
     * back stack.
     */
    private void handleLoginHost(Uri data){
        datastore.clearAuthInfo();
        datastore.setPriratoUser(null);
        gotoLogin();
    }

    private void handleMagicLink(Uri data){
        datastore.clearAuthInfo();
        datastore.setPriratoUser(null);

        // Takes the segment after the first "k", e.g. path /k/abc123 gives key abc123; a trailing
        // "k" with nothing after it is never matched because the loop stops one before the end.
        String key = null;
        List<String> segments = data.getPathSegments(); // .../k/{key}
        if (null != segments && segments.size() >= 2){
            for (int i=0; i<(segments.size()-1); i++){
                if (segments.get(i).equalsIgnoreCase("k")){
                    key = segments.get(++i);
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(key)){
            PriratoApi api = new PriratoApi(this);
            Call<AuthInfo> call = api.loginMagicLink(key);
            call.enqueue(new Callback<AuthInfo>() {
                @Override
                public void onResponse(Call<AuthInfo> call, Response<AuthInfo> response) {
                    if (response.isSuccessful()){
                        AuthInfo authInfo = response.body();
                        datastore.setAuthInfo(authInfo);

                        // -1 matches neither post action, so onGetUser saves the user and then
                        // goes to the start screen.
                        getPriratoUser(-1);
                    } else {
                        gotoStart();
                    }
                }

                @Override
                public void onFailure(Call<AuthInfo> call, Throwable ex) {
                    // A network failure shows a dialog, and the start screen opens when its OK
                    // button is pressed.
                    PriratoApplication.logThrowable(ex);
                    String msg = getString(R.string.prirato_error_msg);
                    new AlertDialog.Builder(DeepLinkPushActivity.this, R.style.dialog_prirato)
                            .setMessage(msg)
                            .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    gotoStart();
                                }
                            })
                            .show();
                }
            });
            return;
        }

        gotoStart();
    }

    private void handleChallengeHost(Uri data){
        List<String> segments = data.getPathSegments(); // .../c/{challengeId}
        if (null != segments && segments.size() >= 2){
            String val = null;
            // challengeId is reset here, so a missing or unparsable segment leaves 0 and falls
            // through to the start screen; e.g. /c/42 gives 42, /c/abc gives 0.
            challengeId = 0;
            for (int i=0; i<(segments.size()-1); i++){
                if (segments.get(i).equalsIgnoreCase("c")){
                    // ++i reads the segment after "c"; the loop bound keeps that index inside the
                    // list.
                    val = segments.get(++i);
                    break;
                }
            }
            if (!TextUtils.isEmpty(val)){
                try{
                    challengeId = Integer.parseInt(val);
                } catch (Exception ex){}
            }
            if (challengeId > 0){
                checkAuth(POST_GET_USER_GET_CHALLENGE);
                return;
            }
        }
        gotoStart();
    }

    private void handleChallengerHost(Uri data){
        List<String> segments = data.getPathSegments(); // .../r/{challengerId}
        if (null != segments && segments.size() >= 2){
            String val = null;
            challengerId = 0;
            for (int i=0; i<(segments.size()-1); i++){
                if (segments.get(i).equalsIgnoreCase("r")){
                    val = segments.get(i + 1);
                    break;
                }
            }
            if (!TextUtils.isEmpty(val)){
                try{
                    challengerId = Integer.parseInt(val);
                } catch (Exception ex){}
            }
            if (challengerId > 0){
                checkAuth(POST_GET_USER_GOTO_CHALLENGE);
                return;
            }
        }
        gotoStart();
    }

    private void checkAuth(int postGetUserAction){
        AuthInfo authInfo = datastore.getAuthInfo();
        // Auth counts as present only with a non-empty access token and a non-zero user id;
        // otherwise the link is dropped and the start screen opens.
        if (null == authInfo || TextUtils.isEmpty(authInfo.access_token) || 0 == authInfo.userId) {
            gotoStart();
            return;
        }
        getPriratoUser(postGetUserAction);
    }

    private void getPriratoUser(int postGetUserAction){
        // Stored before the request so onGetUser, which runs later from the bus, knows which step
        // follows.
        this.postGetUserAction = postGetUserAction;
        // The user fetch runs in PriratoApiService, and its result comes back later as a
        // GetUserEvent handled by onGetUser.
        startService(PriratoApiService.getUserIntent(this));
    }

    private void getChallenger(){
        startService(PriratoApiService.getChallengeIntent(this, this.challengerId));
    }

    private void getChallengeByUser(){
        startService(PriratoApiService.getChallengeByUserIntent(this, this.challengeId));
    }

    private void gotoLogin(){
        // StartActivity goes below the login screen, so Back from login lands on the start screen.
        Intent intent = new Intent(this, StartActivity.class); //backstack

        Intent loginIntent = FragmentHostActivity.getIntent(this, getString(R.string.login_title), null,
                true, LoginFragment.class, LoginFragment.getExtras(false, LoginFragment.VIEW_TYPE_LOGIN));

        TaskStackBuilder.create(this)
                .addNextIntent(intent)
                .addNextIntent(loginIntent)
                .startActivities();

        finish();
    }

    private void gotoStart(){
        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP reuses an existing start screen in this task and closes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    private void gotoChallenge(){
        // Only a positive challengerId opens the game; callers set it from the link, the push
        // payload or the fetched challenge.
        if (challengerId > 0){
            Intent intent = FragmentHostActivity.getIntent(this, "",
                    GameV3Fragment.class, GameV3Fragment.getExtras(challengerId, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
            return;
        }
        gotoStart();
    }

    private void gotoJoinChallenge(Challenge challenge){
        // The join screen gets the challenge id and innings count, and its title is the
        // challenge's detail display text.
        Bundle extras = JoinChallengeFragment.getExtras(challenge.ChallengeId, challenge.NumInnings);
        Intent intent = FragmentHostActivity.getIntent(
                this, ChallengeDisplayUtils.getDetailDisplay(this, challenge),
                JoinChallengeFragment.class, extras);
        startActivity(intent);

        finish();
    }

    @Subscribe
    public void onGetUser(GetUserEvent event){
        // A reply counts as success only with a non-null return value and error code 0; anything
        // else goes to the start screen.
        if (null != event && null != event.response &&
                null != event.response.returnValue && 0 == event.response.error) {

            datastore.setPriratoUser(event.response.returnValue);

            // The pending action and its id must agree, e.g. GOTO_CHALLENGE with challengerId 0
            // goes to the start screen.
            if (POST_GET_USER_GOTO_CHALLENGE == postGetUserAction && challengerId > 0){
                getChallenger();
            } else if (POST_GET_USER_GET_CHALLENGE == postGetUserAction && challengeId > 0) {
                getChallengeByUser();
            } else {
                gotoStart();
            }
        } else {
            gotoStart();
        }
    }

    @Subscribe
    public void onGetChallengeByUser(GetChallengeEvent event){
        // Both handlers receive every GetChallengeEvent: each acts only on the reply it asked for.
        if (POST_GET_USER_GET_CHALLENGE != postGetUserAction) return;
        if (null != event && null != event.response
                && null != event.response.returnValue && 0 == event.response.error){

            Challenge challenge = event.response.returnValue;
            // A challenge the user cannot join goes to the start screen before any challenger is
            // checked.
            if (!challenge.getCanJoin()) {
                gotoStart();
                return;
            }

            // With no challengers, or once the challenge is over, the join screen opens directly.
            if (null == challenge.Challengers || challenge.Challengers.isEmpty() || challenge.getChallengeIsOver()){
                gotoJoinChallenge(challenge);
                return;
            }

            for (Challenger challenger : challenge.Challengers){ //only need to get one challenger here
                // The first challenger that has not completed opens the game; if every one has
                // completed, the join screen opens.
                if (Challenger.STATUS_COMPLETED != challenger.ChallengerStatus){
                    challengerId = challenger.ChallengerId;
                    gotoChallenge();
                    return;
                }
            }

            gotoJoinChallenge(challenge);
            return;
        }

        gotoStart();
    }

    @Subscribe
    public void onGetChallenge(GetChallengeEvent event){ //from OnGetUser
        if (POST_GET_USER_GOTO_CHALLENGE != postGetUserAction) return;
        if (null == event) {
            gotoStart();
            return;
        }

        if (handleErrorRsp(event.response)){
            gotoStart();
            return;
        }

        // The returned challenger must be the one requested; a reply for a different id goes to
        // the start screen.
        if (null != event.response &&
                event.response.returnValue.ChallengerId == this.challengerId) {
            gotoChallenge();
            return;
        }

        gotoStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register in onResume, so no bus event reaches this
        // activity while it is paused.
        PriratoBusProvider.getInstance().unregister(this);
    }
}
