/*
 * Shows one challenger's game screen. It loads the challenge and its picks through background
 * service intents; the results come back as Otto bus events, which update the pick carousel, the
 * box score child fragment, the batter and pitcher card, the ball, strike and out lights, and the
 * runner icons drawn over the field image. Three Handler loops poll challenger status, live picks
 * and the chat room, but only between onResume and onPause. A location permission and fix feed a
 * verification request, and the result stored in userVerification decides whether the player may
 * go on deck to make the next pick. onCreate builds the loops and the location client,
 * onViewCreated asks for the challenge, and onGetChallenge then fetches the picks, sets up chat
 * and may start the location flow.
 */
package com.prirato.baseball.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.BuildConfig;
import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.model.InGameAd;
import com.prirato.baseball.model.Pick;
import com.prirato.baseball.model.PickList;
import com.prirato.baseball.model.UserVerification;
import com.prirato.baseball.model.VerificationRequest;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetAdEvent;
import com.prirato.baseball.otto.event.GetChallengeEvent;
import com.prirato.baseball.otto.event.GetChallengerStatusEvent;
import com.prirato.baseball.otto.event.GetPickEvent;
import com.prirato.baseball.otto.event.GetPickListEvent;
import com.prirato.baseball.otto.event.PollPicksEvent;
import com.prirato.baseball.otto.event.ProcessPickEvent;
import com.prirato.baseball.otto.event.ReprocessChallengerEvent;
import com.prirato.baseball.otto.event.VerificationEvent;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.playpusher.PlayPusherPayload;
import com.prirato.baseball.playpusher.PlayPusherPayloadList;
import com.prirato.baseball.ui.activity.BaseActivity;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.adapter.GamePicksAdapter;
import com.prirato.baseball.ui.holder.GamePickHolder;
import com.prirato.baseball.util.AnalyticsUtils;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.baseball.widget.AdView;
import com.prirato.baseball.widget.CircleImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.koushikdutta.ion.Ion;
import com.squareup.otto.Subscribe;

import io.zaldenix.ZaldeNix;
import io.zaldenix.ZaldeNixCallback;
import io.zaldenix.ZaldeNixError;
import io.zaldenix.ZaldeNixRoom;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GameV3Fragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Argument keys that getExtras writes and onCreate reads back; the verification travels as a
     * Gson JSON string.
     */
    public static final String EXTRA_CHALLENGER_ID = "Prirato:ChallengerId";
    public static final String EXTRA_USER_VERIFICATION = "Prirato:UserVerification";

    /**
     * Request code handed to the Play services error dialog shown by onConnectionFailed.
     */
    private static final int GOOGLE_PLAY_SERVICES_ERROR_REQUEST_CODE = 1024;

    /**
     * Challenger status poll period: 1000 * 5 + 1000 / 2 = 5500 ms.
     */
    private static final int REFRESH_CHALLENGER_STATUS_INTERVAL = 1000 * 5 + 1000 / 2;
    /**
     * Live pick poll period, 5000 ms, slightly shorter than the status poll.
     */
    private static final int REFRESH_PICK_INTERVAL = 1000 * 5;
    /**
     * Chat room poll period: 1000 * 53 = 53000 ms.
     */
    private static final int REFRESH_TRASH_TALKER_INTERVAL = 1000 * 53;
    /**
     * Limit on picks still live at once; setPickListForChallengeState hides the next pick footer
     * of a live challenge when the live count reaches it.
     */
    private static final int MAX_LIVE_PICKS = 3;
    /**
     * Request code for the on deck screen; onActivityResult only acts on this code with RESULT_OK.
     */
    private static final int REQUEST_GET_PICK = 145;

    /**
     * Besides timing the home run overlay fade, this value sets the outcome delays: 1500 / 3 = 500
     * ms before runners move on a normal outcome, 1500 ms on a home run, and 1500 / 15 = 100 ms
     * before the starting runners are drawn.
     */
    private static final int HR_ANIMATE_DURATION = 1500;

    /**
     * Base and dugout positions as fractions of the measured field width or height. Each margin
     * getter subtracts batterRadius to centre the icon, so with a width of 1000 and a radius of
     * 24, first base sits at 936 - 24 = 912 px from the left.
     */
    private static final float DUGOUT_LEFT_MARGIN_PCT = 0.125f;
    private static final float FIRST_BASE_LEFT_MARGIN_PCT = 0.936f;
    private static final float THIRD_BASE_LEFT_MARGIN_PCT = 0.059f;
    private static final float FIRST_THIRD_BASE_TOP_MARGIN_PCT = 0.653f;
    private static final float SECOND_BASE_TOP_MARGIN_PCT = 0.382f;
    private static final float HOME_BASE_TOP_MARGIN_PCT = 0.864f;

    private static final int REQUEST_PERMISSION_LOCATION = 12;

    /**
     * Guards showReprocessInfoDialog against stacking a second dialog while one is already up.
     */
    private boolean reprocessDialogShowing = false;

    /**
     * Read from the arguments and replaced by onGetChallenge when the server reports a different
     * challenger. While it is 0, the status loop waits and getChallengerStatus does nothing.
     */
    int challengerId;
    /**
     * Null until the first GetChallengeEvent arrives; every poll loop keeps rescheduling itself
     * while it is null.
     */
    Challenge challenge;
    /**
     * False until a pick list arrives. onGetChallenge fetches picks only while it is false, and a
     * challenger change or an HTTP 410 poll response resets it.
     */
    boolean picksLoaded;
    /**
     * The adapter and its layout manager are rebuilt in each onCreateView, while
     * pickActionsListener is built once in onCreate.
     */
    GamePicksAdapter gamePicksAdapter;
    LinearLayoutManager pickLayoutManager;

    /**
     * Each Handler and Runnable pair is one self-rescheduling poll loop. onResume posts it and
     * onPause removes its callbacks.
     */
    Handler challengerStatusHandler;
    Runnable challengerStatusRunnable;

    Handler pickRefreshHandler;
    Runnable pickRefreshRunnable;

    Handler trashTalkRefreshHandler;
    Runnable trashTalkRefreshRunnable;

    /**
     * Created on the first populateBoxscore call and then only updated.
     */
    BoxScoreFragment boxScoreFragment;
    /**
     * Built once in onCreate and shared by the adapter and by this fragment's own calls to
     * pickSelected.
     */
    GamePicksAdapter.IPickActions pickActionsListener;

    /**
     * Created once by setupZaldeNix after the challenge loads; while it is null, onResume does not
     * start the chat room loop.
     */
    ZaldeNix zaldeNix;
    /**
     * Set by the chat room poll and read by onCreateOptionsMenu to show the chat indicator dot.
     */
    boolean hasNewZaldeNixMsgs;
    /**
     * Becomes true once a non-practice challenge loads, and the chat menu item stays hidden until
     * then.
     */
    boolean isChatVisible;

    /**
     * Comes from the arguments or from a verification response. It is cleared when no location fix
     * is cached or when permission is denied, and gotoOnDeck refuses to proceed without a valid
     * one unless the challenge needs no verification.
     */
    UserVerification userVerification;
    /**
     * Last fix used for verification; the No button of the permission explanation clears it.
     */
    Location location;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; location calls need it
     * to be connected.
     */
    GoogleApiClient googleApiClient;
    /** Set while location updates are asked for because no fix was cached. */
    boolean awaitingLocation;

    /**
     * onActivityResult fills these and onResume consumes and clears them, so a chosen pick is
     * added only once.
     */
    String returningPickJson;
    boolean returningWithResult;

    /**
     * The outcome animation waiting to run; pickSelected removes it so a stale outcome never plays
     * on a newly selected pick.
     */
    Handler pickAnimateHandler;
    Runnable pickAnimateRunnable;

    /**
     * Kept so a new selection can end and cancel the outcome text animations still running.
     */
    AnimatorSet pickOutcomeAnimatorSet;
    AnimatorSet pickDetailsAnimatorSet;

    /**
     * Filled by fieldGlobalLayoutListener after the first layout. Until then they are 0, so every
     * margin getter returns about -batterRadius.
     */
    private Rect fieldBoundsRect;
    private int fieldWidth;
    private int fieldHeight;
    /**
     * Half of the runner icon size in pixels; runner views are 2 * batterRadius square.
     */
    private int batterRadius;
    // Index 0 is the batter, 1 to 3 are the runners on first, second and third base.
    private CircleImageView[] baseRunners = new CircleImageView[4];
    /**
     * Every runner move started by animateBaseRunner is pushed here so clearBaseRunnerImageViews
     * can cancel it.
     */
    private Stack<AnimatorSet> baseRunAnimators = new Stack<>();

    /**
     * ButterKnife fills these in onCreateView, and the unbinder stored there may null them when
     * the view goes away, which is why several methods null-check them.
     */
    @BindView(R.id.content_boxscore) FrameLayout boxscoreContent;
    @BindView(R.id.content_picks)  FrameLayout picksContent;

    @BindView(R.id.game_tv_no_picks_made) TextView noPicksMadeYetView;
    @BindView(R.id.game_pick_recycler_view) RecyclerView pickRecyclerView;
    @BindView(R.id.game_make_first_pick_container) LinearLayout firstPickContainer;
    @BindView(R.id.game_btn_first_pick) ImageView btnFirstPick;

    /**
     * Count lights, lit by populateBallsStrikesOuts from the pick's counts.
     */
    @BindView(R.id.game_ball_1) ImageView ball1;
    @BindView(R.id.game_ball_2) ImageView ball2;
    @BindView(R.id.game_ball_3) ImageView ball3;
    @BindView(R.id.game_ball_4) ImageView ball4;
    @BindView(R.id.game_strike_1) ImageView strike1;
    @BindView(R.id.game_strike_2) ImageView strike2;
    @BindView(R.id.game_strike_3) ImageView strike3;
    @BindView(R.id.game_out_1) ImageView out1;
    @BindView(R.id.game_out_2) ImageView out2;
    @BindView(R.id.game_out_3) ImageView out3;

    @BindView(R.id.game_field_container) FrameLayout fieldContainer;
    @BindView(R.id.game_field_bg) ImageView fieldBgImg;
    @BindView(R.id.game_baserunner_container) FrameLayout baserunnerContainer;

    @BindView(R.id.game_batter_pitcher_stats_container) LinearLayout batterPitcherContainer;
    @BindView(R.id.game_batterIcon) CircleImageView batterIcon;
    @BindView(R.id.game_batterName) TextView batterName;
    @BindView(R.id.game_batterLR) TextView batterLR;
    @BindView(R.id.game_batterAvg) TextView batterAvg;
    @BindView(R.id.game_pitcherIcon) CircleImageView pitcherIcon;
    @BindView(R.id.game_pitcherName) TextView pitcherName;
    @BindView(R.id.game_pitcherLR) TextView pitcherLR;
    @BindView(R.id.game_pitcherEra) TextView pitcherEra;

    @BindView(R.id.game_tv_outcome) TextView pickOutcomeView;
    @BindView(R.id.game_tv_outcome_detail) TextView pickOutcomeDetailView;

    /**
     * Ad view; its current ad id is sent with each ad request so the server can choose the next
     * one.
     */
    @BindView(R.id.ingame_ad_view) AdView inGameAd;
    /**
     * Set by the first ad response so onGetChallenge stops asking for ads; onResume still requests
     * one on every resume.
     */
    boolean adLoaded;

    /**
     * Limits explainLocationPermission to one run per fragment instance, even though
     * onGetChallenge can call it on every challenge load.
     */
    boolean askedLocation = false;

    /**
     * Builds the arguments for this fragment. A null verification leaves its key out, so
     * onCreate's containsKey check yields null rather than parsing a missing string.
     */
    public static Bundle getExtras(int challengerId, UserVerification userVerification) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CHALLENGER_ID, challengerId);

        if (userVerification != null) {
            args.putString(EXTRA_USER_VERIFICATION, PriratoApi.getGson().toJson(userVerification));
        }

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the key is absent, which the status loop treats as not yet known.
        challengerId = getArguments().getInt(EXTRA_CHALLENGER_ID, 0);
        userVerification = getArguments().containsKey(EXTRA_USER_VERIFICATION)
            ? PriratoApi.getGson().fromJson(getArguments().getString(EXTRA_USER_VERIFICATION), UserVerification.class)
            : null;

        isChatVisible = false;

        challengerStatusHandler = new Handler();
        // Status loop, every 5500 ms. It keeps waiting while the challenge or challenger id is
        // missing and stops for good once the challenge is not live; only a later onResume posts
        // it again.
        challengerStatusRunnable = new Runnable() {
            @Override
            public void run() {
                if (challenge == null) {
                    challengerStatusHandler.postDelayed(this, REFRESH_CHALLENGER_STATUS_INTERVAL);
                    return;
                }

                if (challengerId == 0) {
                    challengerStatusHandler.postDelayed(this, REFRESH_CHALLENGER_STATUS_INTERVAL);
                    return;
                }

                if (!challenge.IsLive) {
                    // Stop polling the challenger status once the challenge isn't live.
                    return;
                }

                // The response arrives as GetChallengerStatusEvent in onGetChallengerStatus.
                getChallengerStatus();

                challengerStatusHandler.postDelayed(this, REFRESH_CHALLENGER_STATUS_INTERVAL);
            }
        };

        pickRefreshHandler = new Handler();
        // Live pick loop, every 5000 ms. It sends the ids of the live picks as a CSV, skips the
        // request when none are live but keeps rescheduling, and stops once the challenge is not
        // live.
        pickRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (challenge == null) {
                    pickRefreshHandler.postDelayed(this, REFRESH_PICK_INTERVAL);
                    return;
                }

                if (!challenge.IsLive) {
                    // Stop polling the live picks once the challenge isn't live.
                    return;
                }

                if (gamePicksAdapter != null && gamePicksAdapter.getPickList() != null) {
                    String livePickIds = gamePicksAdapter.getPickList().getLivePickIdsAsCsv();
                    if (!TextUtils.isEmpty(livePickIds)) {
                        pollPicks(livePickIds);
                    }
                }

                pickRefreshHandler.postDelayed(this, REFRESH_PICK_INTERVAL);
            }
        };

        trashTalkRefreshHandler = new Handler();
        // Chat room loop, every 53000 ms, which refreshes the new message flag. It waits for the
        // challenge and zaldeNix, and practice open challenges end it without rescheduling.
        trashTalkRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (challenge == null) {
                    trashTalkRefreshHandler.postDelayed(this, REFRESH_TRASH_TALKER_INTERVAL);
                    return;
                }

                if (zaldeNix == null) {
                    trashTalkRefreshHandler.postDelayed(this, REFRESH_TRASH_TALKER_INTERVAL);
                    return;
                }

                // With no activity the loop stops and is not rescheduled. onResume starts it again
                // if zaldeNix is set.
                if(getActivity() == null) {
                    return;
                }

                if (challenge.isPracticeOpenChallenge()) {
                    // No trash talking for practice open mode.
                    return;
                }

                // Asynchronous; the fragment may be detached by the time the callback runs, so
                // both branches check for an activity first.
                zaldeNix.getRoom(getActivity(), new ZaldeNixCallback<ZaldeNixRoom>() {
                    @Override
                    public void success(ZaldeNixRoom room) {
                        if (getActivity() == null) {
                            return;
                        }

                        hasNewZaldeNixMsgs = room.hasNewMessage;
                        // Rebuilding the menu makes onCreateOptionsMenu redraw the indicator from
                        // hasNewZaldeNixMsgs.
                        getActivity().invalidateOptionsMenu();
                    }

                    @Override
                    public void error(ZaldeNixError e) {
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });

                // Rescheduled right away, without waiting for the room callback, so a slow reply
                // does not delay the next check.
                trashTalkRefreshHandler.postDelayed(this, REFRESH_TRASH_TALKER_INTERVAL);
            }
        };

        pickActionsListener = getPickActionListener();

        picksLoaded = false;
        hasNewZaldeNixMsgs = false;
        setHasOptionsMenu(true);

        // Resets the active pick id that GamePickHolder holds through static calls, so the first
        // pickSelected call for a real pick is not skipped as already active.
        GamePickHolder.setActivePickId(0);

        // Only the location API is added; onConnected, onConnectionFailed and onLocationChanged
        // below are the callbacks registered here.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two items open their screens only once a challenge with a positive id has loaded;
        // otherwise the click falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_trophy_icon:
                if (challenge != null && challenge.ChallengeId > 0) {
                    // Opens the standings in a hosted fragment with the challenge and challenger
                    // ids, the inning count and a true flag.
                    Bundle args = GameStandingsV3Fragment.getExtras(challenge.ChallengeId, challenge.ChallengerId, challenge.NumInnings, true);
                    Intent startGameStandingsIntent = FragmentHostActivity.getIntent(getActivity(), challenge.Title, GameStandingsV3Fragment.class, args);
                    getActivity().startActivity(startGameStandingsIntent);
                    getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
                    return true;
                }
                break;

            case R.id.action_trashtalk:
                if (challenge != null && challenge.ChallengeId > 0) {
                    Bundle args = ZaldeNixFragment.getExtras(challenge.ChallengeId);
                    Intent openZaldeNixIntent = FragmentHostActivity.getIntent(getActivity(), getString(R.string.title_activity_trash_talk), ZaldeNixFragment.class, args);
                    startActivity(openZaldeNixIntent);
                    getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);

                    // Clears the flag and hides the dot on the action view directly, without
                    // rebuilding the menu.
                    hasNewZaldeNixMsgs = false;
                    View actionView = item.getActionView();
                    View chatIndicator = actionView.findViewById(R.id.chat_indicator);
                    chatIndicator.setVisibility(View.GONE);
                    return true;
                }
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Both items use custom action views that take the clicks, so each view forwards its click
        // through performIdentifierAction to onOptionsItemSelected.
        inflater.inflate(R.menu.menu_game, menu);

        final MenuItem trophyItem = menu.findItem(R.id.action_trophy_icon);
        final MenuItem chatItem = menu.findItem(R.id.action_trashtalk);

        View trophyAction = trophyItem.getActionView();
        trophyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(trophyItem.getItemId(), 0);
            }
        });

        View chatAction = chatItem.getActionView();
        chatAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(chatItem.getItemId(), 0);
            }
        });

        ImageView chatIndicator = chatAction.findViewById(R.id.chat_indicator);
        // Redrawn on every menu rebuild from the flag the chat loop sets.
        chatIndicator.setVisibility(hasNewZaldeNixMsgs ? View.VISIBLE : View.GONE);

        // The chat item stays hidden for practice open challenges, because isChatVisible is only
        // ever set to true for other challenges.
        chatItem.setVisible(isChatVisible);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates with the activity's inflater instead of the one passed in, with attachToRoot
        // false as fragments require.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_game_v3, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Horizontal carousel of picks; pickSelected scrolls it with an offset to bring the chosen
        // pick near the middle.
        pickLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pickRecyclerView.setLayoutManager(pickLayoutManager);

        gamePicksAdapter = new GamePicksAdapter(getActivity(), pickActionsListener);
        pickRecyclerView.setAdapter(gamePicksAdapter);

        // Field sizes are only known after layout, so the listener measures them once before any
        // runner is drawn.
        fieldBgImg.getViewTreeObserver().addOnGlobalLayoutListener(fieldGlobalLayoutListener);

        btnFirstPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOnDeck();
            }
        });

        // When the view is rebuilt after the challenge has loaded, the new adapter must be told
        // again that the challenger needs reprocessing.
        if (challenge != null && challenge.ChallengerStatus == Challenger.STATUS_NEEDS_REPROCESSING) {
            gamePicksAdapter.setChallengerNeedsReprocessing(true);
        }

        return view;
    }

    /**
     * One-shot measurement of the field image; the runner margin getters read the fields it sets.
     */
    ViewTreeObserver.OnGlobalLayoutListener fieldGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            if (fieldBgImg == null) {
                return;
            }

            if(getActivity() == null) {
                return;
            }

            fieldHeight = fieldBgImg.getHeight();
            fieldBoundsRect = fieldBgImg.getDrawable().getBounds();
            fieldWidth = fieldBgImg.getWidth();

            // A runner icon is game_baserunner_size across, so for example 48 px gives a radius of
            // 24.
            batterRadius = getResources().getDimensionPixelSize(R.dimen.game_baserunner_size) / 2;

            // Removes itself after the first measurement, so later size changes of the field image
            // are not picked up. The removal method was renamed in API 16, hence the version
            // check.
            ViewTreeObserver obs = fieldBgImg.getViewTreeObserver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                obs.removeOnGlobalLayoutListener(this);
            } else {
                obs.removeGlobalOnLayoutListener(this);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the first load; the result only reaches onGetChallenge while the fragment is
        // registered on the bus, which is between onResume and onPause.
        getChallenge(challengerId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Bus events that arrive while paused are not delivered to this fragment.
        PriratoBusProvider.getInstance().unregister(this);
        logScreenEnd();

        // Stops all polling while paused. onResume posts each loop again, and trash talk only once
        // zaldeNix exists.
        challengerStatusHandler.removeCallbacks(challengerStatusRunnable);
        pickRefreshHandler.removeCallbacks(pickRefreshRunnable);

        trashTalkRefreshHandler.removeCallbacks(trashTalkRefreshRunnable);

        // Undoes the payload that onResume registers for this challenger.
        PlayPusher.NoNotificationKeyClear(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        PriratoBusProvider.getInstance().register(this);
        logScreenStart(R.string.ga_screen_game);

        // The loops first run one interval after resuming, not immediately.
        challengerStatusHandler.postDelayed(challengerStatusRunnable, REFRESH_CHALLENGER_STATUS_INTERVAL);
        pickRefreshHandler.postDelayed(pickRefreshRunnable, REFRESH_PICK_INTERVAL);

        if (zaldeNix != null) {
            trashTalkRefreshHandler.postDelayed(trashTalkRefreshRunnable, REFRESH_TRASH_TALKER_INTERVAL);
        }

        // Registers a payload keyed "r" with this challenger id while the screen is showing, and
        // onPause clears it.
        PlayPusherPayloadList payloads = new PlayPusherPayloadList();
        payloads.add(new PlayPusherPayload("r", Integer.toString(challengerId)));
        PlayPusher.NoNotificationKeySet(getActivity(), payloads);

        // On return from the on deck screen, a chosen pick is appended directly, while an OK
        // result without pick JSON reloads the whole list.
        if(returningWithResult) {
            if (!TextUtils.isEmpty(returningPickJson)) {
                final Pick newPick = PriratoApi.getGson().fromJson(returningPickJson, Pick.class);
                addNewPick(newPick);

                // A challenge that is not live gets no live poll, so the new pick is processed
                // directly after a 1000 ms pause; its result arrives through onProcessPick.
                if (challenge != null && !challenge.getIsLive()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            processPick(newPick);
                        }
                    }, 1000);
                }
            }
            else {
                getPicks(challengerId);
            }
        }

        // Cleared on every resume so a later resume does not add the same pick twice.
        returningPickJson = null;
        returningWithResult = false;

        // Asks for an ad on each resume; getInGameAd does nothing until the challenge has loaded.
        getInGameAd();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connecting here brings onConnected, which asks for location updates again if a fix is
        // still awaited.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null) {
            // Updates are asked for again when the client reconnects.
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    // region PickHandling

    private void addNewPick(final Pick pick) {
        gamePicksAdapter.addPick(pick);
        noPicksMadeYetView.setVisibility(View.GONE);
        firstPickContainer.setVisibility(View.GONE);
        pickRecyclerView.setVisibility(View.VISIBLE);

        final int lastPickIndex = gamePicksAdapter.getItemCount() - 1;
        pickRecyclerView.smoothScrollToPosition(lastPickIndex);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pickActionsListener != null) {
                    pickActionsListener.pickSelected(pick);
                }
            }
        }, 500);
    }

    /**
     * Each of these request helpers starts the API service with an intent and returns at once; the
     * matching bus event carries the result, and each returns without a request when the fragment
     * has no activity.
     */
    private void pollPicks(String pickIds) {
        if(getActivity() == null) {
            return;
        }

        Intent i = PriratoApiService.pollPicksIntent(getActivity(), pickIds);
        getActivity().startService(i);
    }

    private void processPick(final Pick pick) {
        if(getActivity() == null) {
            return;
        }

        // The result comes back as ProcessPickEvent.
        Intent i = PriratoApiService.processPickIntent(getActivity(), pick.PickId);
        getActivity().startService(i);
    }

    private void removePick(Pick pick) {
        if(getActivity() == null) {
            return;
        }

        // The result comes back as GetPickEvent, which onRemovePick handles.
        Intent i = PriratoApiService.removePickIntent(getActivity(), pick);
        getActivity().startService(i);
    }

    private void getPicks(int challengerId) {
        if(getActivity() == null) {
            return;
        }

        // The result comes back as GetPickListEvent.
        Intent i = PriratoApiService.getPickListIntent(getActivity(), challengerId);
        getActivity().startService(i);
    }

    /**
     * Applies updated picks one at a time, 1000 ms apart, by taking the first, updating the
     * adapter and recursing on the rest; for example three picks update at 0, 1 and 2 s. After the
     * last one it reloads the challenge and, when a pick is active, syncs the count lights and
     * runners to that pick.
     */
    private void refreshLivePicks(final PickList picks) {
        if (getActivity() == null) {
            return;
        }

        if (picks == null) {
            return;
        }

        if (picks.isEmpty()) {
            return;
        }

        PickList addPick = new PickList();
        addPick.add(picks.get(0));

        // Remove the pick to add.
        picks.remove(0);

        gamePicksAdapter.updatePicks(addPick);

        if (picks.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLivePicks(picks);
                }
            }, 1000);

            // If there are more picks, return until all are processed.
            return;
        }

        // At this point the last pick came in.  Let's update the states.
        getChallenge(challengerId);

        // The sync needs the copy that onPollPicks saves; onProcessPick does not create it, so a
        // processed pick on its own skips this block.
        if (GamePickHolder.getActivePickId() > 0 && refreshPollPicks != null) {
            int index = refreshPollPicks.getPositionForPickId(GamePickHolder.getActivePickId());
            if (index >= 0) {
                Pick pick = refreshPollPicks.get(index);

                // Update ball, strikes, outs based on this pick.
                populateBallsStrikesOuts(pick);

                // Runners are redrawn only when the field differs from the pick's starting bases.
                // For example, runners drawn on first and third give 5, so a pick that starts at 7
                // clears and redraws them.
                int currentDiamond = getCurrentDiamondType();

                // Advance base runner if necessary.
                if (pick.StartDiamondType != currentDiamond) {
                    clearBaseRunnerImageViews();
                    setActivePickStartDiamond(pick);
                }
            }

            refreshPollPicks = null;
        }
    }

    /**
     * Copy of the latest poll response, looked up by active pick id once refreshLivePicks has
     * applied every pick.
     */
    PickList refreshPollPicks;

    /**
     * Decides whether the adapter shows its next pick footer, and logs analytics when a finished
     * challenge is shown. It needs the activity, the challenge and the adapter, and returns
     * quietly when any is missing.
     */
    private void setPickListForChallengeState() {
        if (getActivity() == null) {
            return;
        }

        if (challenge == null) {
            return;
        }

        if (gamePicksAdapter == null) {
            return;
        }

        gamePicksAdapter.setIsLive(challenge.getIsLive());

        // For a finished challenger, the footer is shown with the challenge passed to the adapter,
        // and the first pick button is hidden.
        if (challenge.getChallengerIsOver()) {
            gamePicksAdapter.setChallenge(challenge);
            gamePicksAdapter.setShowFooter(true);
            firstPickContainer.setVisibility(View.GONE);
            // Refreshes only the last row, where the footer is drawn.
            gamePicksAdapter.notifyItemChanged(gamePicksAdapter.getItemCount() - 1);

            // Post track event.
            try {
                double entryFee = challenge.EntryFee;
                if (challenge.isPracticeOpenChallenge()) {
                    // -1 marks a practice open challenge in the logged entry fee.
                    entryFee = -1;
                }

                // Complete Contest Analytics
                if(challenge.Status == Challenge.STATUS_COMPLETED) {
                    AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_complete_contest, Integer.toString(challenge.ChallengeId), Double.toString(entryFee));
                    AnalyticsUtils.logLocalyticsEvent(getActivity(), R.string.ga_category_complete_contest, challenge.ChallengeId, challengerId, entryFee, null, null, null, null, datastore.getPriratoUser().UserId);
                    AnalyticsUtils.logBranchEvent(getActivity(), R.string.ga_category_complete_contest, challenge.ChallengeId, challengerId, entryFee, null, null, null, null, datastore.getPriratoUser().UserId);
                }
            }
            catch(Exception ex) {
                PriratoApplication.logThrowable(ex);
            }

        } else {
            // With no picks the footer is left as it is; onGetPickList shows the first pick button
            // for that case.
            if (gamePicksAdapter.getPickList().isEmpty()) {
                return;
            }

            // Show "next pick" for live challenge if number of active picks within limits.
            if (challenge.IsLive && gamePicksAdapter.getPickList().getLiveCount() >= MAX_LIVE_PICKS) {
                // MAX live picks already reached, don't show "next pick."
                gamePicksAdapter.setShowFooter(false);
            } else if (!challenge.IsLive && gamePicksAdapter.getPickList().getLiveCount() > 0) {
                // Challenge isn't live and a live pick is still pending, don't show "next pick."
                gamePicksAdapter.setShowFooter(false);
            } else {
                // Reached for a live challenge with fewer than 3 live picks, or for one that is
                // not live with none pending; for example, a live challenge with 2 live picks
                // shows the footer.
                gamePicksAdapter.setShowFooter(true);
            }
        }
    }

    // endregion

    // region BallsStrikesOuts

    private void populateBallsStrikesOuts(Pick pick) {
        if (getActivity() == null) {
            return;
        }

        if (ball1 == null || ball2 == null || ball3 == null || ball4 == null || strike1 == null || strike2 == null || strike3 == null
            || out1 == null || out2 == null || out3 == null) {
            return;
        }

        if (pick == null) {
            pick = new Pick();
        }

        // During an at bat the live pitch count is shown; otherwise it is the pick's stored
        // counts. For example, 2 balls lights ball1 and ball2 and turns off ball3 and ball4.
        if (pick.PickStatus == Pick.STATUS_AT_BAT && pick.Pitch != null) {
            ball1.setImageResource(pick.Pitch.balls >= 1 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);
            ball2.setImageResource(pick.Pitch.balls >= 2 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);
            ball3.setImageResource(pick.Pitch.balls >= 3 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);
            ball4.setImageResource(pick.Pitch.balls >= 4 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);

            strike1.setImageResource(pick.Pitch.strikes >= 1 ? R.drawable.bg_strike_on : R.drawable.bg_strike_off);
            strike2.setImageResource(pick.Pitch.strikes >= 2 ? R.drawable.bg_strike_on : R.drawable.bg_strike_off);
            strike3.setImageResource(pick.Pitch.strikes >= 3 ? R.drawable.bg_strike_on : R.drawable.bg_strike_off);
        } else {
            ball1.setImageResource(pick.Balls >= 1 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);
            ball2.setImageResource(pick.Balls >= 2 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);
            ball3.setImageResource(pick.Balls >= 3 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);
            ball4.setImageResource(pick.Balls >= 4 ? R.drawable.bg_ball_on : R.drawable.bg_ball_off);

            strike1.setImageResource(pick.Strikes >= 1 ? R.drawable.bg_strike_on : R.drawable.bg_strike_off);
            strike2.setImageResource(pick.Strikes >= 2 ? R.drawable.bg_strike_on : R.drawable.bg_strike_off);
            strike3.setImageResource(pick.Strikes >= 3 ? R.drawable.bg_strike_on : R.drawable.bg_strike_off);
        }

        // Outs use getShowNumOuts for every pick status.
        out1.setImageResource(pick.getShowNumOuts() >= 1 ? R.drawable.bg_out_on : R.drawable.bg_out_off);
        out2.setImageResource(pick.getShowNumOuts() >= 2 ? R.drawable.bg_out_on : R.drawable.bg_out_off);
        out3.setImageResource(pick.getShowNumOuts() >= 3 ? R.drawable.bg_out_on : R.drawable.bg_out_off);
    }

    // endregion

    // region Field Animations

    // Diamond types: 0 bases empty, 1 first, 2 second, 3 third, 4 first and second,
    // 5 first and third, 6 second and third, 7 bases loaded.
    private void setActivePickStartDiamond(Pick pick) {
        if (pick == null) {
            return;
        }

        // The batter is always drawn; runners follow the diamond code, and each draw method stores
        // its view in the matching baseRunners slot for the outcome animation.
        drawBatter(pick);

        int diamond = pick.StartDiamondType;
        // For example, diamond 5 passes this check and the third base check, drawing runners on
        // first and third.
        if (diamond == 1 || diamond == 4 || diamond == 5 || diamond == 7) {
            drawManOnFirst(pick.getS1PlayerId());
        }

        if (diamond == 2 || diamond == 4 || diamond == 6 || diamond == 7) {
            drawManOnSecond(pick.getS2PlayerId());
        }

        if (diamond == 3 || diamond == 5 || diamond == 6 || diamond == 7) {
            drawManOnThird(pick.getS3PlayerId());
        }
    }

    /**
     * Plays the result of a completed pick: first the outcome text, then the runner moves. The
     * moves depend on the start and end diamond codes and use the views setActivePickStartDiamond
     * put in baseRunners, where an end of 4 means the runner scores.
     */
    private void animateActivePickForOutcome(Pick pick) {
        if (getActivity() == null) {
            return;
        }

        if (pick.PickStatus != Pick.STATUS_COMPLETED) {
            return;
        }

        // Animate outcome text here.
        animateActivePickOutcomeText(pick);

        // Animate batter and base runners here.
        int startDiamond = pick.StartDiamondType;
        int endDiamond = pick.EndDiamondType;

        if (!pick.doesBatterAdvance()) {
            // Batter didn't reach base, send him to the dugout.
            animateToDugout(baseRunners[0]);
            return;
        }

        if (endDiamond == 0) {
            // Bases empty afterwards: everyone scores.
            for(int i = 0; i < 4; i++) {
                if (baseRunners[i] != null) {
                    animateBaseRunner(baseRunners[i], i, 4);
                }
            }
            return;
        }

        if (endDiamond == 1 || endDiamond == 2 || endDiamond == 3) {
            // Batter is the only runner left on base, all others score.
            animateBaseRunner(baseRunners[0], 0, endDiamond);
            for(int i = 1; i < 4; i++) {
                if (baseRunners[i] != null) {
                    animateBaseRunner(baseRunners[i], i, 4);
                }
            }
            return;
        }

        // Remaining cases have runners on base afterwards. Each branch names the base each runner
        // reaches; for example, start 4 and end 7 moves the batter to first, the runner on first
        // to second and the runner on second to third. Pairs not listed, including a start of 0,
        // move no runner.
        if (startDiamond == 1) {
            if (endDiamond == 4) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 2);
            } else if (endDiamond == 5) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 3);
            } else if (endDiamond == 6) {
                animateBaseRunner(baseRunners[0], 0, 2);
                animateBaseRunner(baseRunners[1], 1, 3);
            }
        } else if (startDiamond == 2) {
            if (endDiamond == 4) {
                animateBaseRunner(baseRunners[0], 0, 1);
            } else if (endDiamond == 5) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[2], 2, 3);
            } else if (endDiamond == 6) {
                animateBaseRunner(baseRunners[0], 0, 2);
                animateBaseRunner(baseRunners[2], 2, 3);
            }
        } else if (startDiamond == 3) {
            if (endDiamond == 5) {
                animateBaseRunner(baseRunners[0], 0, 1);
            } else if (endDiamond == 6) {
                animateBaseRunner(baseRunners[0], 0, 2);
            }
        } else if (startDiamond == 4) {
            if (endDiamond == 4) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 2);
                animateBaseRunner(baseRunners[2], 2, 4);
            } else if (endDiamond == 5) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 3);
                animateBaseRunner(baseRunners[2], 2, 4);
            } else if (endDiamond == 6) {
                animateBaseRunner(baseRunners[0], 0, 2);
                animateBaseRunner(baseRunners[1], 1, 3);
                animateBaseRunner(baseRunners[2], 2, 4);
            } else if (endDiamond == 7) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 2);
                animateBaseRunner(baseRunners[2], 2, 3);
            }
        } else if (startDiamond == 5) {
            if (endDiamond == 4) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 2);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 5) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 3);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 6) {
                animateBaseRunner(baseRunners[0], 0, 2);
                animateBaseRunner(baseRunners[1], 1, 3);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 7) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 2);
            }
        } else if (startDiamond == 6) {
            if (endDiamond == 4) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 5) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[2], 2, 3);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 6) {
                animateBaseRunner(baseRunners[0], 0, 2);
                animateBaseRunner(baseRunners[2], 2, 3);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 7) {
                animateBaseRunner(baseRunners[0], 0, 1);
            }
        } else if (startDiamond == 7) {
            if (endDiamond == 4) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 2);
                animateBaseRunner(baseRunners[2], 2, 4);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 5) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 3);
                animateBaseRunner(baseRunners[2], 2, 4);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 6) {
                animateBaseRunner(baseRunners[0], 0, 2);
                animateBaseRunner(baseRunners[1], 1, 3);
                animateBaseRunner(baseRunners[2], 2, 4);
                animateBaseRunner(baseRunners[3], 3, 4);
            } else if (endDiamond == 7) {
                animateBaseRunner(baseRunners[0], 0, 1);
                animateBaseRunner(baseRunners[1], 1, 2);
                animateBaseRunner(baseRunners[2], 2, 3);
                animateBaseRunner(baseRunners[3], 3, 4);
            }
        }
    }

    /**
     * Shows the outcome name and then its detail. The name fades and scales in over 500 ms; after
     * a 1500 ms start delay the name fades out while the detail fades in, both over 500 ms. Both
     * views are hidden first, so a pick that is not completed leaves them hidden.
     */
    private void animateActivePickOutcomeText(Pick pick) {
        if (getActivity() == null) {
            return;
        }

        if (challenge == null) {
            return;
        }

        if (pick == null) {
            return;
        }

        pickOutcomeView.setAlpha(0);
        pickOutcomeDetailView.setAlpha(0);

        if (pick.PickStatus != Pick.STATUS_COMPLETED) {
            return;
        }

        pickOutcomeView.setText(pick.Outcome);
        String detail = pick.Outcome + ": " + pick.Details;
        // Three outs end the inning, or the game when it is the last inning; for example,
        // VInningNum 9 with NumInnings 9 appends the game over text.
        if(pick.getShowNumOuts() == 3) {
            if (pick.VInningNum == challenge.NumInnings) {
                detail += getString(R.string.game_outcome_detail_game_over);
            } else {
                detail += getString(R.string.game_outcome_detail_inning_over);
            }
        }
        pickOutcomeDetailView.setText(detail);

        final ObjectAnimator pickOutcomeAlpha = ObjectAnimator.ofFloat(pickOutcomeView, "alpha", 0f, 1f)
            .setDuration(500);

        final ObjectAnimator pickOutcomeScaleX = ObjectAnimator.ofFloat(pickOutcomeView, View.SCALE_X, 0f, 1f)
            .setDuration(500);

        final ObjectAnimator pickOutcomeScaleY = ObjectAnimator.ofFloat(pickOutcomeView, View.SCALE_Y, 0f, 1f)
            .setDuration(500);

        final ObjectAnimator pickOutcomeFadeView = ObjectAnimator.ofFloat(pickOutcomeView, "alpha", 1f, 0f)
            .setDuration(500);

        final ObjectAnimator pickOutcomeDetailAlpha = ObjectAnimator.ofFloat(pickOutcomeDetailView, "alpha", 0f, 1f)
            .setDuration(500);

        pickOutcomeAnimatorSet = new AnimatorSet();
        pickOutcomeAnimatorSet.play(pickOutcomeAlpha);
        pickOutcomeAnimatorSet.play(pickOutcomeScaleX).with(pickOutcomeAlpha);
        // Scale X and Y are tied to the alpha animator, so all three start together.
        pickOutcomeAnimatorSet.play(pickOutcomeScaleY).with(pickOutcomeAlpha);
        pickOutcomeAnimatorSet.start();

        pickDetailsAnimatorSet = new AnimatorSet();
        // With no ordering between them, the fade out and the detail fade in run at the same time.
        pickDetailsAnimatorSet.play(pickOutcomeFadeView);
        pickDetailsAnimatorSet.play(pickOutcomeDetailAlpha);
        pickDetailsAnimatorSet.setStartDelay(1500);
        pickDetailsAnimatorSet.start();
    }

    /**
     * Turns the drawn runners, slots 1 to 3, back into a diamond code, the reverse of
     * setActivePickStartDiamond. The batter in slot 0 is ignored, and an exception is logged and
     * yields 0.
     */
    private int getCurrentDiamondType() {
        try {
            if (baseRunners == null) {
                return 0;
            }

            if (baseRunners.length < 4) {
                return 0;
            }

            boolean man1 = false;
            boolean man2 = false;
            boolean man3 = false;

            if (baseRunners[1] != null) {
                man1 = true;
            }

            if (baseRunners[2] != null) {
                man2 = true;
            }

            if (baseRunners[3] != null) {
                man3 = true;
            }

            if (!man1 && !man2 && !man3) {
                return 0;
            } else if (man1 && !man2 && !man3) {
                return 1;
            } else if (!man1 && man2 && !man3) {
                return 2;
            } else if (!man1 && !man2 && man3) {
                return 3;
            } else if (man1 && man2 && !man3) {
                return 4;
            } else if (man1 && !man2 && man3) {
                return 5;
            } else if (!man1 && man2 && man3) {
                return 6;
            } else {
                return 7;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return 0;
    }

    /**
     * Draws the batter at home and stores him in slot 0. He is offset by batting hand, tagged with
     * his player id, and his picture comes from the pick's URL with a placeholder.
     */
    private void drawBatter(Pick pick) {

        if (getActivity() == null) {
            return;
        }

        CircleImageView batterIcon = new CircleImageView(getActivity());
        batterIcon.setTag(pick.BatterPlayerId);

        FrameLayout.LayoutParams batterLP = new FrameLayout.LayoutParams(batterRadius * 2, batterRadius * 2);
        batterLP.leftMargin = getMarginLeftBatter(pick.BatterHand);
        batterLP.topMargin = getMarginTopHome();

        Ion.with(batterIcon)
            .placeholder(R.drawable.no_pic)
            .error(R.drawable.no_pic)
            .load(pick.BatterPic);

        batterIcon.setLayoutParams(batterLP);
        baserunnerContainer.addView(batterIcon, batterLP);
        baseRunners[0] = batterIcon;
    }

    /**
     * The three runner draws differ only in position and slot. Each builds the picture URL from a
     * string resource formatted with the player id.
     */
    private void drawManOnFirst(String playerId) {

        if (getActivity() == null) {
            return;
        }

        CircleImageView batterIcon = new CircleImageView(getActivity());
        batterIcon.setTag(playerId);

        FrameLayout.LayoutParams batterLP = new FrameLayout.LayoutParams(batterRadius * 2, batterRadius * 2);
        batterLP.leftMargin = getMarginLeftFirst();
        batterLP.topMargin = getMarginTopFirstThird();

        String playerPicUrl = getString(R.string.player_pic_base_url, playerId);
        Ion.with(batterIcon)
            .placeholder(R.drawable.no_pic)
            .error(R.drawable.no_pic)
            .load(playerPicUrl);

        batterIcon.setLayoutParams(batterLP);
        baserunnerContainer.addView(batterIcon, batterLP);
        baseRunners[1] = batterIcon;
    }

    private void drawManOnSecond(String playerId) {

        if (getActivity() == null) {
            return;
        }

        CircleImageView batterIcon = new CircleImageView(getActivity());
        batterIcon.setTag(playerId);

        FrameLayout.LayoutParams batterLP = new FrameLayout.LayoutParams(batterRadius * 2, batterRadius * 2);
        batterLP.leftMargin = getMarginLeftHomeSecond();
        batterLP.topMargin = getMarginTopSecond();

        String playerPicUrl = getString(R.string.player_pic_base_url, playerId);
        Ion.with(batterIcon)
            .placeholder(R.drawable.no_pic)
            .error(R.drawable.no_pic)
            .load(playerPicUrl);

        batterIcon.setLayoutParams(batterLP);
        baserunnerContainer.addView(batterIcon, batterLP);
        baseRunners[2] = batterIcon;
    }

    private void drawManOnThird(String playerId) {
        if (getActivity() == null) {
            return;
        }

        CircleImageView batterIcon = new CircleImageView(getActivity());
        batterIcon.setTag(playerId);

        FrameLayout.LayoutParams batterLP = new FrameLayout.LayoutParams(batterRadius * 2, batterRadius * 2);
        batterLP.leftMargin = getMarginLeftThird();
        batterLP.topMargin = getMarginTopFirstThird();

        String playerPicUrl = getString(R.string.player_pic_base_url, playerId);
        Ion.with(batterIcon)
            .placeholder(R.drawable.no_pic)
            .error(R.drawable.no_pic)
            .load(playerPicUrl);

        batterIcon.setLayoutParams(batterLP);
        baserunnerContainer.addView(batterIcon, batterLP);
        baseRunners[3] = batterIcon;
    }

    /**
     * Places a left-handed batter right of home by radius / 1.5 and any other hand, null included,
     * left by radius / 1.4. With a width of 1000 and a radius of 24, home is 476, giving 492 for L
     * and (int) 458.86 = 458 otherwise.
     */
    private int getMarginLeftBatter(String batterHand) {
        int marginLeftHomeSecond = getMarginLeftHomeSecond();
        int marginLeftBatter;
        if (batterHand != null && batterHand.equalsIgnoreCase("L")) {
            marginLeftBatter = (int) (marginLeftHomeSecond + (batterRadius / 1.5));
        } else {
            marginLeftBatter = (int) (marginLeftHomeSecond - (batterRadius / 1.4));
        }

        return marginLeftBatter;
    }

    /**
     * With a width of 1000 and a radius of 24: (int) 125 - 24 = 101.
     */
    private int getMarginLeftDugout() {
        return (int) (fieldWidth * DUGOUT_LEFT_MARGIN_PCT) - batterRadius;
    }

    private int getMarginLeftFirst() {
        return (int) (fieldWidth * FIRST_BASE_LEFT_MARGIN_PCT) - batterRadius;
    }

    /**
     * Home plate and second base share the horizontal centre, for example 1000 / 2 - 24 = 476.
     */
    private int getMarginLeftHomeSecond() {
        return fieldWidth / 2 - batterRadius;
    }

    private int getMarginLeftThird() {
        return (int) (fieldWidth * THIRD_BASE_LEFT_MARGIN_PCT) - batterRadius;
    }

    /**
     * Keeps the icon inside the bottom edge: height minus one full icon size.
     */
    private int getMarginTopDugout() {
        return fieldHeight - batterRadius * 2;
    }

    /**
     * With a height of 800 and a radius of 24: (int) 522.4 - 24 = 498.
     */
    private int getMarginTopFirstThird() {
        return (int) (fieldHeight * FIRST_THIRD_BASE_TOP_MARGIN_PCT) - batterRadius;
    }

    private int getMarginTopHome() {
        return (int) (fieldHeight * HOME_BASE_TOP_MARGIN_PCT) - batterRadius;
    }

    private int getMarginTopSecond() {
        return (int) (fieldHeight * SECOND_BASE_TOP_MARGIN_PCT) - batterRadius;
    }

    /**
     * Empties the field. It cancels the queued runner moves, whose cancel listener hides each
     * runner, hides and drops the four slot views, then removes every CircleImageView child left
     * in the container.
     */
    private synchronized void clearBaseRunnerImageViews() {
        // Stop image view move animations.
        while (!baseRunAnimators.empty()) {
            baseRunAnimators.pop().cancel();
        }

        for(int i = 0; i < 4; i++) {
            if (baseRunners[i] != null) {
                if (baseRunners[i] instanceof CircleImageView) {
                    CircleImageView civ = baseRunners[i];
                    civ.setVisibility(View.GONE);
                    civ.clearAnimation();
                    civ.setImageDrawable(null);
                }

                baseRunners[i] = null;
            }
        }

        if (baserunnerContainer == null) {
            return;
        }

        // Remove runner image views left on the field.
        int childCount = baserunnerContainer.getChildCount();
        // Walks backward so removing a child does not shift the indexes still to visit.
        for (int i = childCount - 1; i >= 0; i--) {
            if (baserunnerContainer.getChildAt(i) instanceof CircleImageView) {
                baserunnerContainer.removeViewAt(i);
            }
        }
    }

    /**
     * Fades the home run overlay out over 1500 ms and then removes it from its FrameLayout parent,
     * so repeated home runs do not pile up overlays.
     */
    private void animateHrBackground(final ImageView imgHr) {
        if (imgHr == null) {
            return;
        }

        final ObjectAnimator hrAlpha = ObjectAnimator.ofFloat(imgHr, "alpha", 1f, 0f)
            .setDuration(HR_ANIMATE_DURATION);

        hrAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (imgHr.getParent() != null && imgHr.getParent() instanceof FrameLayout) {
                    ((FrameLayout) imgHr.getParent()).removeView(imgHr);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        hrAlpha.start();
    }

    /**
     * Sends a batter who made an out to the dugout, fading him out over 1000 ms. This animation is
     * not pushed onto baseRunAnimators; clearBaseRunnerImageViews removes the view instead.
     */
    private void animateToDugout(ImageView batRunner) {
        if (batRunner == null) {
            return;
        }

        AnimatorSet moveAnim = new AnimatorSet();
        float x = getMarginLeftDugout();
        float y = getMarginTopDugout();

        final ObjectAnimator batterToDugoutX = ObjectAnimator.ofFloat(batRunner, "x", x)
            .setDuration(1000);

        final ObjectAnimator batterToDugoutY = ObjectAnimator.ofFloat(batRunner, "y", y)
            .setDuration(1000);

        final ObjectAnimator batterToDugoutAlphaAnim = ObjectAnimator.ofFloat(batRunner, "alpha", 1f, 0f)
            .setDuration(1000);

        moveAnim.play(batterToDugoutX).with(batterToDugoutY).with(batterToDugoutAlphaAnim);
        moveAnim.start();
    }

    // Moves a runner base by base from startDiamond to endDiamond (4 is home, after which he goes to the dugout).
    private void animateBaseRunner(final ImageView baseRunner, final int startDiamond, final int endDiamond) {
        if (baseRunner == null) {
            return;
        }

        // Builds one X and one Y animator per base step, indexed by step number, and chains each
        // step after the previous one. For example, start 1 and end 4 runs second, third, home and
        // then the dugout, 4 × 1200 = 4800 ms in all.
        AnimatorSet moveAnim = new AnimatorSet();

        ObjectAnimator[] objectAnimatorX = new ObjectAnimator[4];
        ObjectAnimator[] objectAnimatorY = new ObjectAnimator[4];
        for (int i = startDiamond; i < endDiamond; i++) {
            // The current position is a fallback for a step outside 0 to 3, which cannot occur
            // while the end is at most 4.
            float x = baseRunner.getX();
            float y = baseRunner.getY();

            switch (i) {
                case 0: {
                    // To first base.
                    x = getMarginLeftFirst();
                    y = getMarginTopFirstThird();
                    break;
                }

                case 1: {
                    // To second base.
                    x = getMarginLeftHomeSecond();
                    y = getMarginTopSecond();
                    break;
                }

                case 2: {
                    // To third base.
                    x = getMarginLeftThird();
                    y = getMarginTopFirstThird();
                    break;
                }

                case 3: {
                    // To home.
                    x = getMarginLeftHomeSecond();
                    y = getMarginTopHome();
                    break;
                }

                default:
                    break;
            }

            objectAnimatorX[i] = ObjectAnimator.ofFloat(baseRunner, "x", x)
                .setDuration(1200);

            objectAnimatorY[i] = ObjectAnimator.ofFloat(baseRunner, "y", y)
                .setDuration(1200);

            // X and Y of the first step start together; later steps are chained by axis, each X
            // after the previous X and each Y after the previous Y.
            if (i == startDiamond) {
                moveAnim.play(objectAnimatorX[i]).with(objectAnimatorY[i]);
            } else {
                moveAnim.play(objectAnimatorX[i]).after(objectAnimatorX[i - 1]);
                moveAnim.play(objectAnimatorY[i]).after(objectAnimatorY[i - 1]);
            }

            // A runner who scores continues from home to the dugout and fades out there.
            if (endDiamond == 4 && i == 3) {
                float batXEnd = getMarginLeftDugout();
                float batYEnd = getMarginTopDugout();

                ObjectAnimator batterToDugoutX = ObjectAnimator.ofFloat(baseRunner, "x", batXEnd)
                    .setDuration(1200);

                ObjectAnimator batterToDugoutY = ObjectAnimator.ofFloat(baseRunner, "y", batYEnd)
                    .setDuration(1200);

                ObjectAnimator batterToDugoutAlphaAnim = ObjectAnimator.ofFloat(baseRunner, "alpha", 1f, 0f)
                    .setDuration(1200);

                moveAnim.play(batterToDugoutX).after(objectAnimatorX[i]);
                moveAnim.play(batterToDugoutY).after(objectAnimatorY[i]);
                moveAnim.play(batterToDugoutAlphaAnim).after(objectAnimatorX[i]);
            }
        }

        moveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            // Cancellation only comes from clearBaseRunnerImageViews; hiding here keeps a half
            // moved runner off the field.
            @Override
            public void onAnimationCancel(Animator animation) {
                baseRunner.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        moveAnim.start();
        // Pushed after start so the next clear can cancel it.
        baseRunAnimators.push(moveAnim);
    }

    // endregion

    // region Boxscore and Pick Details

    private void populateBoxscore(Challenge challenge) {
        if (boxScoreFragment == null) {
            boxScoreFragment = BoxScoreFragment.newInstance(challenge);
            getChildFragmentManager()
                .beginTransaction()
                .add(R.id.content_boxscore, boxScoreFragment, "BoxscoreFragment")
                .disallowAddToBackStack()
                .commit();
            boxscoreContent.setVisibility(View.VISIBLE);
        } else {
            boxScoreFragment.setBoxscore(challenge);
        }
    }

    /**
     * Fills the batter and pitcher card, or hides it for a null pick. Averages of .000 and an ERA
     * of 0.00 are hidden rather than shown.
     */
    private void populatePick(Pick pick) {
        if (pick == null) {
            if (batterPitcherContainer != null) {
                batterPitcherContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (batterPitcherContainer == null) {
            return;
        }

        batterPitcherContainer.setVisibility(View.VISIBLE);

        batterName.setText(pick.getBatterName());
        batterLR.setText(String.format("%s - %s", pick.getBatterTeam(), pick.BatterHand));
        if (pick.getBatterAvgDisplay().equalsIgnoreCase(".000")) {
            batterAvg.setVisibility(View.INVISIBLE);
        } else {
            batterAvg.setVisibility(View.VISIBLE);
            batterAvg.setText("BA " + pick.getBatterAvgDisplay());
        }

        // load batter image to ImageView
        Ion.with(batterIcon)
            .placeholder(R.drawable.no_pic)
            .error(R.drawable.no_pic)
            .load(pick.BatterPic);

        pitcherName.setText(pick.getPitcherName());
        pitcherLR.setText(String.format("%s - %s", pick.getPitcherTeam(), pick.PitcherHand));

        if (pick.getPitcherEraDisplay().equalsIgnoreCase("0.00")) {
            if (pitcherEra != null) {
                pitcherEra.setVisibility(View.INVISIBLE);
            }
        } else {
            if (pitcherEra != null) {
                pitcherEra.setVisibility(View.VISIBLE);
                pitcherEra.setText("ERA " + pick.getPitcherEraDisplay());
            }
        }

        // load pitcher image to ImageView
        Ion.with(pitcherIcon)
            .placeholder(R.drawable.no_pic)
            .error(R.drawable.no_pic)
            .load(pick.PitcherPic);
    }

    // endregion

    GamePicksAdapter.IPickActions getPickActionListener() {
        // Callbacks that the adapter and this fragment use to select, animate, remove and extend
        // picks. pickSelected is the central path: it stops every pending animation, updates the
        // carousel, lights and card, then clears the field and replays the pick's outcome.
        return new GamePicksAdapter.IPickActions() {
            @Override
            public void pickSelected(Pick pick) {
                // A null pick counts as id 0; selecting the pick that is already active returns
                // before any UI work.
                final int pickId = pick == null ? 0 : pick.PickId;
                if (pickId == GamePickHolder.getActivePickId()) {
                    // Selected pick is already the active pick.  Return.
                    return;
                }

                if (pickOutcomeView != null) {
                    pickOutcomeView.setAlpha(0);
                }

                if (pickOutcomeDetailView != null) {
                    pickOutcomeDetailView.setAlpha(0);
                }

                // Listeners are removed before end() so ending the old animations triggers no
                // callback.
                if (pickOutcomeAnimatorSet != null) {
                    pickOutcomeAnimatorSet.removeAllListeners();
                    pickOutcomeAnimatorSet.end();
                    pickOutcomeAnimatorSet.cancel();
                }

                if (pickDetailsAnimatorSet != null) {
                    pickDetailsAnimatorSet.removeAllListeners();
                    pickDetailsAnimatorSet.end();
                    pickDetailsAnimatorSet.cancel();
                }

                // Drops the outcome animation still waiting from the previous selection.
                if (pickAnimateHandler != null) {
                    pickAnimateHandler.removeCallbacks(pickAnimateRunnable);
                    pickAnimateHandler = null;
                    pickAnimateRunnable = null;
                }

                if (gamePicksAdapter != null) {
                    gamePicksAdapter.setActivePick(pickId);

                    int selectedIndex = gamePicksAdapter.getPickList().getPositionForPickId(pickId);
                    if (selectedIndex >= 0 && pickLayoutManager != null) {
                        // The offset is screen width / 2 - width / 6, that is one third of the
                        // width; for example 1080 / 2 - 1080 / 6 = 360 px.
                        int offset = getBaseActivity() == null ? 0 : getBaseActivity().getScreenWidth() / 2 - (getBaseActivity().getScreenWidth() / 6);
                        pickLayoutManager.scrollToPositionWithOffset(selectedIndex, offset);
                    }
                }

                populateBallsStrikesOuts(pick);
                populatePick(pick);

                clearBaseRunnerImageViews();
                animatePickOutcome(pick);
            }

            @Override
            public void animatePickOutcome(final Pick pick) {
                // Only animates when the batter reaches base or the pick is not the final one; for
                // example, a final pick with an out leaves the field empty.
                boolean readyToAnimate = pick != null && (pick.doesBatterAdvance() || !pick.isFinalPick);

                if (!readyToAnimate) {
                    return;
                }

                clearBaseRunnerImageViews();
                int delay = HR_ANIMATE_DURATION / 3;
                // A home run puts a full field overlay on top and waits the full 1500 ms before
                // the runners move.
                if (pick.OutcomeId != null && pick.OutcomeId.equalsIgnoreCase("HR")) {
                    delay = HR_ANIMATE_DURATION;
                    ImageView imgHr = new ImageView(getActivity());
                    imgHr.setImageResource(R.drawable.field_home_run);
                    imgHr.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    fieldContainer.addView(imgHr);
                    animateHrBackground(imgHr);
                }

                // The starting runners are drawn 100 ms after the clear above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setActivePickStartDiamond(pick);
                    }
                }, HR_ANIMATE_DURATION / 15);

                // Kept in fields so the next pickSelected can remove it before it runs.
                pickAnimateHandler = new Handler();
                pickAnimateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        animateActivePickForOutcome(pick);
                    }
                };

                pickAnimateHandler.postDelayed(pickAnimateRunnable, delay);
            }

            @Override
            public void pickRemoved(Pick pick) {
                removePick(pick);
            }

            // Chooses what the footer's next pick action does. Reprocessing comes first; a
            // finished challenger that can join goes to the join screen; an unfinished one goes on
            // deck; a finished one that cannot join does nothing.
            @Override
            public void onMakeNextPick() {

                if(getActivity() == null) {
                    return;
                }

                if (challenge == null) {
                    return;
                }

                if (challenge.ChallengerStatus == Challenger.STATUS_NEEDS_REPROCESSING) {
                    reprocessChallenger();
                    return;
                }

                if(challenge.getChallengerIsOver() && challenge.getCanJoin()) {
                    gotoJoinChallenge();
                }
                else if(!challenge.getChallengerIsOver()) {
                    gotoOnDeck();
                }
            }
        };
    }

    private void gotoOnDeck() {
        if(getActivity() == null) {
            return;
        }

        // Challenges that need no verification skip this check. For the rest, a server message in
        // the verification replaces the default text.
        if (challenge.JoinStatus != Challenge.JOIN_STATUS_NO_VERIFICATION_REQUIRED
            && (userVerification == null || !userVerification.isValid)) {

            // Outside practice mode, do not go on deck without a verified location.

            String message = getString(R.string.prirato_error_no_location_game_view);
            if (userVerification != null && !TextUtils.isEmpty(userVerification.message)) {
                message = userVerification.message;
            }

            showErrorDialog(message);
            return;
        }


        // Hands the challenge, the current pick list and the verification to the on deck screen;
        // the chosen pick returns through onActivityResult with REQUEST_GET_PICK.
        Bundle args = OnDeckFragment.getExtras(challenge, gamePicksAdapter.getPickList(), userVerification);
        String title = getString(R.string.title_activity_activity_on_deck);
        Intent onDeckIntent = FragmentHostActivity.getIntent(getActivity(), title, OnDeckFragment.class, args);

        startActivityForResult(onDeckIntent, REQUEST_GET_PICK);
        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);

    }

    /**
     * Opens the join screen for this challenge and finishes the host activity, so Back does not
     * return to this game.
     */
    private void gotoJoinChallenge() {
        if (getActivity() == null) {
            return;
        }

        Bundle args = JoinChallengeFragment.getExtras(challenge.ChallengeId, challenge.NumInnings);
        Intent joinIntent = FragmentHostActivity.getIntent(getActivity(), challenge.getNiceTitle(), JoinChallengeFragment.class, args);
        startActivity(joinIntent);
        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
        getActivity().finish();
    }

    /**
     * Only records the result; onResume, which runs after this callback, adds the pick or reloads
     * the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_GET_PICK && resultCode == Activity.RESULT_OK) {
            returningWithResult = true;
            // A missing or empty extra leaves returningPickJson null, so onResume reloads the
            // whole list instead.
            String json = data.getStringExtra(OnDeckFragment.ON_DECK_CHOSEN_PICK);
            if (!TextUtils.isEmpty(json)) {
                returningPickJson = json;
            }
        }
    }

    private void getChallenge(int challengerId) {
        if(getActivity() == null) {
            return;
        }

        // The result comes back as GetChallengeEvent.
        Intent i = PriratoApiService.getChallengeIntent(getActivity(), challengerId);
        getActivity().startService(i);
    }

    /**
     * Asks for the challenger status only when an activity, a challenge and a nonzero challenger
     * id are all present.
     */
    private void getChallengerStatus() {
        if (getActivity() == null) {
            return;
        }
        if (challenge == null) {
            return;
        }

        if (challengerId == 0) {
            return;
        }

        Intent i = PriratoApiService.getChallengerStatusIntent(getActivity(), challengerId);
        getActivity().startService(i);
    }

    /**
     * Requests an ad only when the challenge has loaded and the app is in the foreground. The
     * current ad id is sent, or null when the ad view is gone.
     */
    private void getInGameAd() {
        if (getActivity() == null) {
            return;
        }

        if (challenge == null) {
            return;
        }

        if(!PriratoApplication.getAppInForeground())
        {
            return;
        }

        Integer currentAdId = inGameAd != null
            ? inGameAd.getCurrentAdId()
            : null;

        Intent i = PriratoApiService.getAdIntent(getActivity(), challenge.ChallengerId, currentAdId);
        getActivity().startService(i);
    }

    /**
     * Creates the chat client for the room named after the challenge id, using the production or
     * development key from BuildConfig according to the stored environment, and starts the room
     * loop at once.
     */
    private void setupZaldeNix(int challengeId) {
        String zaldeNixKey = datastore.getPriratoEnvironment() == PriratoApplication.ENVIRONMENT_PROD
            ? BuildConfig.ZALDENIX_KEY_PROD
            : BuildConfig.ZALDENIX_KEY_DEV;

        final String userId = String.format("%d", datastore.getPriratoUser().UserId);
        final String roomId = String.format("%d", challengeId);
        zaldeNix = new ZaldeNix.Builder(zaldeNixKey, userId, "challenge", roomId)
            .isDebug(false)
            .personName(datastore.getPriratoUser().getFullName())
            .build();

        // Posted without delay so the first room check runs immediately; later checks follow at
        // the loop's interval.
        trashTalkRefreshHandler.post(trashTalkRefreshRunnable);
    }

    // region Reprocessing Challenger

    private void reprocessChallenger() {
        // Shows the spinner and the info dialog, then asks for reprocessing. onReprocessChallenger
        // reloads the challenge, and onGetChallenge hides the spinner again.
        if(getActivity() == null) {
            return;
        }

        if (challengerId == 0) {
            return;
        }

        toggleProgress(true);
        showReprocessInfoDialog();

        Intent i = PriratoApiService.reprocessChallengerIntent(getActivity(), challengerId);
        getActivity().startService(i);
    }

    private void showReprocessInfoDialog() {
        if(getActivity() == null) {
            return;
        }

        // The flag blocks a second dialog when the status poll reports -3 again. It is cleared
        // by the OK button, or when the dialog is cancelled with Back or an outside tap.
        if (reprocessDialogShowing) {
            return;
        }

        // show() can throw IllegalStateException when the activity's state no longer allows
        // dialogs; the flag is set only after a successful show.
        try {
            new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                .setTitle(R.string.game_reprocess_info_title)
                .setMessage(R.string.game_reprocess_info_message)
                .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reprocessDialogShowing = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reprocessDialogShowing = false;
                    }
                })
                .show();

            reprocessDialogShowing = true;
        } catch (IllegalStateException e) {
            PriratoApplication.logThrowable(e);
        }
    }

    // endregion

    // region LocationPermission

    private void explainLocationPermission() {
        // Runs at most once per instance. When permission is already there it goes straight to the
        // location request; otherwise it explains first, where No drops the location and OK asks
        // the system.
        if(askedLocation) {
            return;
        }

        askedLocation = true;

        // True when isMinSdk(M) is false or fine location is already granted.
        boolean hasPermission = !isMinSdk(Build.VERSION_CODES.M) || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            makeLocationRequest();
            return;
        }

        final List<String> permissionsToAsk = new ArrayList<>();
        permissionsToAsk.add(Manifest.permission.ACCESS_FINE_LOCATION);

        new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                .setTitle(R.string.permission_location_title)
                .setMessage(R.string.permission_location_msg_game_view)
                .setNegativeButton(R.string.btnLabelNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        location = null;
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        askPermissions(permissionsToAsk);
                    }
                })
                .create()
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissions(List<String> permissionsToAsk) {

        // Goes straight to the location request when isMinSdk(M) is false.
        if(!isMinSdk(Build.VERSION_CODES.M)) {
            makeLocationRequest();
            return;
        }

        // Asking location permission.
        boolean mustShowRationale = false;
        // Walks backward so remove(i) does not skip entries; what remains are the permissions
        // still missing.
        for (int i = permissionsToAsk.size() - 1; i >=0; i--) {
            String permission = permissionsToAsk.get(i);
            boolean hasPermission = ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                mustShowRationale = true;
            } else {
                permissionsToAsk.remove(i);
            }
        }

        if (mustShowRationale) {
            String[] permissionsArray = new String[permissionsToAsk.size()];
            permissionsToAsk.toArray(permissionsArray);

            // The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION_LOCATION.
            requestPermissions(permissionsArray, REQUEST_PERMISSION_LOCATION);
        } else {
            makeLocationRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode)
        {
            case REQUEST_PERMISSION_LOCATION: {
                // Empty results, as when the request is interrupted, count as a denial; otherwise
                // every result must be granted.
                boolean success = grantResults != null && grantResults.length > 0;
                if (success) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            success = false;
                            break;
                        }
                    }
                }

                if (success) {
                    makeLocationRequest();
                } else {
                    // Without permission no verification can exist, so gotoOnDeck will show the
                    // location error.
                    userVerification = null;
                }

                break;
            }
        }
    }

    private void makeLocationRequest() {
        // High accuracy is used only by the update request below; the cached fix is read as it is.
        LocationRequest locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            // getLastLocation can return null when no fix is cached. The verification is then
            // cleared and location updates are asked for; the first fix goes on to
            // onLocationChanged.
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            awaitingLocation = location == null;

            if (location == null) {
                userVerification = null;
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                return;
            }

            // Once location is obtained, verify if user is allowed to play.
            verifyChallenger(location);
        } catch (SecurityException e) {
            // Thrown when location is used without permission; the user is told to enable it in
            // settings.
            Crashlytics.getInstance().core.logException(e);

            String message = getString(R.string.permission_location_msg) + "\n\nPlease enable location permissions via settings.";
            showErrorDialog(message);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // One fix is enough: the updates stop and it is verified as a cached one would be.
        awaitingLocation = false;
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        // Stored before verifying, the same as a cached fix would be.
        this.location = location;
        verifyChallenger(location);
    }

    /**
     * Sends the fix and the challenger id; the answer comes back as VerificationEvent.
     */
    private void verifyChallenger(Location location) {
        if(getActivity() == null) {
            return;
        }

        VerificationRequest request = new VerificationRequest();
        request.Lat = location.getLatitude();
        request.Lon = location.getLongitude();
        request.ChallengerId = challengerId;

        Intent i = PriratoApiService.verifyChallengeIntent(getActivity(), request);
        getActivity().startService(i);
    }

    // endregion

    // region Google Play Services Libraries

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates stopped by onStop are asked for again.
        if (awaitingLocation) {
            makeLocationRequest();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // API_UNAVAILABLE shows a plain error; missing, outdated or disabled Play services show
        // the library's resolution dialog; network and internal errors reconnect right away; other
        // codes are ignored.
        switch(connectionResult.getErrorCode()) {
            case ConnectionResult.API_UNAVAILABLE:
                // Add logging for this type of error.
                Crashlytics.getInstance().core.logException(new Exception("GooglePlayServices.Location API Unavailable"));

                showErrorDialog(getString(R.string.prirato_error_no_location));
                break;

            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                // A NullPointerException, as when no dialog is returned, falls back to a plain
                // error message.
                try {
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), GOOGLE_PLAY_SERVICES_ERROR_REQUEST_CODE).show();
                } catch (NullPointerException ex) {
                    Crashlytics.getInstance().core.logException(ex);
                    showErrorDialog("It appears your device does not have an updated version of Google Play Services. Prirato can not determine your location.");
                }
                break;

            case ConnectionResult.NETWORK_ERROR:
            case ConnectionResult.INTERNAL_ERROR:
                // Retry the connection.
                if (googleApiClient != null) {
                    googleApiClient.connect();
                }
                break;

            default:
                break;
        }
    }

    // endregion

    // region Otto Bus Events

    @Subscribe
    public void onGetAd(GetAdEvent event) {
        // Stores the ad, and sets adLoaded so later challenge loads do not request another; a
        // missing response or ad view is ignored.
        if (getActivity() == null) {
            return;
        }

        if (event == null || event.response == null || event.response.returnValue == null) {
            return;
        }

        if (inGameAd == null) {
            return;
        }

        adLoaded = true;

        InGameAd ad = event.response.returnValue;
        inGameAd.setAd(ad);
    }

    /**
     * Main update after each challenge load. It adopts a changed challenger id, refreshes the box
     * score and footer, fetches the ad, chat and picks once, rebuilds the menu, may start the
     * location flow and logs an open contest event.
     */
    @Subscribe
    public void onGetChallenge(GetChallengeEvent event) {
        if(getActivity() == null) {
            return;
        }

        toggleProgress(false);

        if(event == null) {
            showErrorDialog();
            return;
        }

        // A true return means the error response has already been handled.
        if (handleErrorRsp(event.response)) {
            return;
        }

        challenge = event.response.returnValue;
        // When the server returns a different challenger, the old picks no longer apply: the list
        // is emptied and picksLoaded reset so the picks are fetched again below.
        if (challenge.ChallengerId != challengerId) {
            challengerId = challenge.ChallengerId;
            if (gamePicksAdapter != null) {
                // Challenger Id has changed.  Reset the pick list.
                gamePicksAdapter.setPickList(new PickList());
                gamePicksAdapter.setChallengerNeedsReprocessing(challenge.ChallengerStatus == Challenger.STATUS_NEEDS_REPROCESSING);

                picksLoaded = false;
            }
        } else if (challenge.ChallengerStatus == Challenger.STATUS_NEEDS_REPROCESSING && gamePicksAdapter != null) {
            gamePicksAdapter.setChallengerNeedsReprocessing(true);
        }

        if (!challenge.isPracticeOpenChallenge()) {
            isChatVisible = true;
        }

        populateBoxscore(challenge);
        setPickListForChallengeState();

        if (!adLoaded) {
            getInGameAd();
        }

        if (zaldeNix == null) {
            setupZaldeNix(challenge.ChallengeId);
        }

        // The first load also fills the toolbar title, but only when the host left it empty.
        if (!picksLoaded) {
            getPicks(challengerId);

            if (getActivity() instanceof BaseActivity) {
                TextView toolbarTitle = ((BaseActivity) getActivity()).getToolbarTitle();
                if (TextUtils.isEmpty(toolbarTitle.getText())) {
                    toolbarTitle.setText(ChallengeDisplayUtils.getDetailDisplay(getActivity(), challenge));
                }
            }
        }

        // Rebuilding the menu applies isChatVisible, which may have just become true.
        getActivity().invalidateOptionsMenu();

        // Location is only needed while the challenger can still play, when the challenge needs
        // verification and none is held; askedLocation stops repeats.
        if (!challenge.getChallengerIsOver()) {
            if (challenge.JoinStatus != Challenge.JOIN_STATUS_NO_VERIFICATION_REQUIRED && userVerification == null) {
                explainLocationPermission();
            }
        }

        // Logged on every challenge load, which also happens after live picks settle and after
        // reprocessing.
        try{
            AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_open_contest, Integer.toString(challenge.ChallengeId));
            AnalyticsUtils.logLocalyticsEvent(getActivity(), R.string.ga_category_open_contest, challenge.ChallengeId, challenge.ChallengerId, challenge.EntryFee, null, challenge.ChallengerInning, null, null, datastore.getPriratoUser().UserId);
            AnalyticsUtils.logBranchEvent(getActivity(), R.string.ga_category_open_contest, challenge.ChallengeId, challenge.ChallengerId, challenge.EntryFee, null, challenge.ChallengerInning, null, null, datastore.getPriratoUser().UserId);
        }
        catch(Exception ex) {
            PriratoApplication.logThrowable(ex);
        }
    }

    /**
     * Copies the polled status into the challenge. A reprocessed challenger shows the spinner and
     * info dialog and reloads the challenge; otherwise only the adapter's reprocessing flag is
     * synced, and only when it changed.
     */
    @Subscribe
    public void onGetChallengerStatus(GetChallengerStatusEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (event == null || event.response == null) {
            return;
        }

        if (event.response.returnValue == null) {
            return;
        }

        Challenger challenger = event.response.returnValue;
        if (challenge != null) {
            challenge.ChallengerStatus = challenger.ChallengerStatus;
        }

        if (challenger.ChallengerStatus == Challenger.STATUS_REPROCESSED) {
            toggleProgress(true);
            showReprocessInfoDialog();
            getChallenge(challengerId);
            return;
        }

        boolean needsReprocessing = challenger.ChallengerStatus == Challenger.STATUS_NEEDS_REPROCESSING;
        if (gamePicksAdapter != null && gamePicksAdapter.getChallengerNeedsReprocessing() != needsReprocessing) {
            gamePicksAdapter.setChallengerNeedsReprocessing(needsReprocessing);
        }
    }

    /**
     * Replaces the whole list, null treated as empty. It selects the last pick after 1000 ms,
     * switches between carousel and empty state, and updates the footer.
     */
    @Subscribe
    public void onGetPickList(GetPickListEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            showErrorDialog();
            return;
        }

        if(handleErrorRsp(event.response)) {
            return;
        }

        PickList pickList = event.response.returnValue;
        if (pickList == null) {
            pickList = new PickList();
        }

        picksLoaded = true;
        gamePicksAdapter.setPickList(pickList);

        if (!pickList.isEmpty()) {
            pickRecyclerView.smoothScrollToPosition(pickList.size() - 1);

            final PickList pickListFinal = pickList;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pickListFinal.size() > 0 && pickActionsListener != null) {
                        pickActionsListener.pickSelected(pickListFinal.get(pickListFinal.size() - 1));
                    }
                }
            }, 1000);

            pickRecyclerView.setVisibility(View.VISIBLE);
            firstPickContainer.setVisibility(View.GONE);
            batterPitcherContainer.setVisibility(View.VISIBLE);
            noPicksMadeYetView.setVisibility(View.GONE);

            // The list's own reprocessing flag also marks the challenge, so onMakeNextPick starts
            // reprocessing.
            if (challenge != null && pickList.challengerNeedsReprocessing()) {
                challenge.ChallengerStatus = Challenger.STATUS_NEEDS_REPROCESSING;
            }
        } else {
            pickRecyclerView.setVisibility(View.GONE);
            firstPickContainer.setVisibility(View.VISIBLE);
            batterPitcherContainer.setVisibility(View.INVISIBLE);
            noPicksMadeYetView.setVisibility(View.VISIBLE);
        }

        picksContent.setVisibility(View.VISIBLE);
        setPickListForChallengeState();

        // For a challenge that isn't live, skip the bind animations and process a pending last pick.
        try {
            if (challenge == null || challenge.getIsLive()) {
                return;
            }

            if (pickList == null || pickList.isEmpty()) {
                return;
            }

            // Marks every pick's bind animation done, so a finished challenge shows picks without
            // replaying their entry animation.
            for (Pick pick : pickList) {
                pick.isBindAnimationDone = true;
            }

            Pick lastPick = pickList.get(pickList.size() - 1);
            // A last pick still at bat is processed now, since no live poll runs for a challenge
            // that is not live.
            if (lastPick.PickStatus == Pick.STATUS_AT_BAT) {
                processPick(lastPick);
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Subscribe
    public void onPollPicks(PollPicksEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            return;
        }

        if (event.response == null) {
            return;
        }

        if (event.response.httpStatusCode == HttpURLConnection.HTTP_GONE) {
            getChallenge(challengerId);
            picksLoaded = false;
            return;
        }

        if (event.response.returnValue == null) {
            return;
        }

        if (event.response.returnValue.isEmpty()) {
            return;
        }

        refreshPollPicks = new PickList();
        PickList livePicks = event.response.returnValue;

        refreshPollPicks.addAll(event.response.returnValue);

        refreshLivePicks(livePicks);
    }

    @Subscribe
    public void onProcessPick(ProcessPickEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            showErrorDialog();
            return;
        }

        if(handleErrorRsp(event.response)) {
            return;
        }

        Pick pick = event.response.returnValue;
        PickList pickList = new PickList();
        pickList.add(pick);
        refreshLivePicks(pickList);
    }

    @Subscribe
    public void onRemovePick(GetPickEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            showErrorDialog();
            return;
        }

        if(handleErrorRsp(event.response)) {
            return;
        }

        Pick pick = event.response.returnValue;
        gamePicksAdapter.removePick(pick.PickId);
        setPickListForChallengeState();
    }

    @Subscribe
    public void onReprocessChallenger(ReprocessChallengerEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            toggleProgress(false);
            showErrorDialog();
            return;
        }

        if(handleErrorRsp(event.response)) {
            toggleProgress(false);
            return;
        }

        getChallenge(event.response.returnValue.ChallengerId);
    }

    @Subscribe
    public void onVerifyChallenge(VerificationEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null || event.response == null) {
            toggleProgress(false);
            showErrorDialog();
            return;
        }

        if(handleErrorRsp(event.response)) {
            toggleProgress(false);
            return;
        }

        // A failed verification comes back with no value and no error.
        if(event.response.returnValue == null) {
            toggleProgress(false);
            showErrorDialog();
            return;
        }

        userVerification = event.response.returnValue;

        if (!event.response.returnValue.isValid) {
            toggleProgress(false);

            String message = !TextUtils.isEmpty(event.response.returnValue.message)
                ? event.response.returnValue.message
                : getString(R.string.prirato_error_location_not_allowed);

            showErrorDialog(message);
            return;
        }
    }

    // endregion
}
