/*
 * Shows the standings for one challenge as a parallax recycler list, with a header built from the
 * challenge's details and prizes and rows from the challenge's own challengers plus a separately
 * fetched challenger list. Data arrives in two steps: onViewCreated starts a service request for
 * the challenge, the bus delivers GetChallengeEvent, which fills the header and then requests the
 * challenger list, and GetChallengerListEvent fills the rows. Bus events reach this fragment only
 * between onResume and onPause. The scroll percentage reported by the parallax adapter drives
 * toolbar transparency and is saved across state restores. The forfeit menu action sends a forfeit
 * request, and on success the screen returns to MainActivity.
 */
package com.prirato.baseball.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.model.ChallengerList;
import com.prirato.baseball.model.PrizeList;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.ForfeitChallengeEvent;
import com.prirato.baseball.otto.event.GetChallengeEvent;
import com.prirato.baseball.otto.event.GetChallengerListEvent;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.adapter.GameStandingsRecyclerAdapter;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.baseball.widget.ChallengerListAdapterMethods;
import com.prirato.baseball.widget.ParallaxRecyclerAdapter;
import com.prirato.baseball.widget.StickyRecyclerHeadersDecoration;
import com.prirato.baseball.widget.TopPrizeView;
import com.squareup.otto.Subscribe;

public class GameStandingsV3Fragment extends BaseFragment {

    /**
     * Argument keys written by getExtras and read back in onCreate.
     */
    public static final String EXTRA_CHALLENGE_ID = "Standings:ChallengeId";
    public static final String EXTRA_CHALLENGER_ID = "Standings:ChallengerId";
    public static final String EXTRA_NUM_INNINGS = "Standings:NumInnings";
    public static final String EXTRA_FROM_GAME_VIEW = "Standings:FromGameView";
    /**
     * Saved-state key for pctScroll, so the toolbar transparency survives recreation.
     */
    private static final String STATE_SCROLL_PCT = "Standings:ScrollPct";

    @BindView(R.id.standings_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.standings_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.btn_review_game)
    FrameLayout btnReviewGame;
    @BindView(R.id.btn_play_again)
    FrameLayout btnPlayAgain;

    /**
     * Read from the arguments in onCreate, defaulting to 0 when a key is absent; challengeId is
     * used only to fetch the challenge, while challengerId keys the challenger list, review-game
     * and forfeit requests.
     */
    int challengeId, challengerId, numInnings;
    /**
     * When true, the review-game and play-again buttons are hidden.
     */
    boolean fromGameView;

    View recyclerHeader;
    ImageView headerImg;
    TextView headerEntryFee, headerTitle, headerDetail;
    LinearLayout headerPrizeContainer, headerPrizeListContainer;
    Drawable actionBarBgDrawable;

    /**
     * Last scroll percentage from the parallax adapter; it is restored in onViewStateRestored,
     * saved in onSaveInstanceState and reapplied in onResume.
     */
    float pctScroll = 0f;
    /**
     * Action bar height in pixels, handed to the adapter for the parallax header; it stays 0 if
     * the theme does not resolve actionBarSize.
     */
    int toolbarHeight;

    /**
     * Null until the first successful GetChallengeEvent; onCreateOptionsMenu checks for that.
     */
    Challenge challenge;

    LinearLayoutManager layoutManager;
    GameStandingsRecyclerAdapter recyclerAdapter;
    ChallengerListAdapterMethods adapterMethods;

    /**
     * Rows shown in the list, rebuilt on every challenge or challenger response; the same instance
     * is given to both adapterMethods and recyclerAdapter.
     */
    ChallengerList displayChallengerList;

    public GameStandingsV3Fragment() {
        //required empty constructor
    }

    /**
     * Builds the argument bundle that onCreate expects; callers pass it to the host so the four
     * keys line up.
     */
    public static Bundle getExtras(int challengeId, int challengerId, int numInnings, boolean fromGameView) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_CHALLENGE_ID, challengeId);
        extras.putInt(EXTRA_CHALLENGER_ID, challengerId);
        extras.putInt(EXTRA_NUM_INNINGS, numInnings);
        extras.putBoolean(EXTRA_FROM_GAME_VIEW, fromGameView);
        return extras;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle such as the one from getExtras.
        challengeId = getArguments().getInt(EXTRA_CHALLENGE_ID, 0);
        challengerId = getArguments().getInt(EXTRA_CHALLENGER_ID, 0);
        numInnings = getArguments().getInt(EXTRA_NUM_INNINGS, 0);
        fromGameView = getArguments().getBoolean(EXTRA_FROM_GAME_VIEW, false);

        //get action bar height (for parallax header)
        TypedValue typedValue = new TypedValue();
        // resolveAttribute with true follows references to the final dimension;
        // complexToDimensionPixelSize then converts it, e.g. 56dp at density 2.0 gives 112 px.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_game_standings_v3, container, false);
        // Binding must come before initRecyclerView, which uses the bound recyclerView.
        unbinder = ButterKnife.bind(this, root);

        // The header has to be inflated before initRecyclerView, because it is passed to
        // setParallaxHeader there.
        recyclerHeader = getActivity().getLayoutInflater().inflate(R.layout.header_game_details, container, false);
        initHeaderViews(recyclerHeader);
        initRecyclerView(numInnings);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh re-fetches only the challenger list, not the challenge;
                // onGetChallengers stops the spinner.
                getChallengers();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_one, R.color.swipe_color_two, R.color.swipe_color_three, R.color.swipe_color_four);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request result comes back on the bus, which this fragment only listens to after
        // onResume registers it.
        getChallenge();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores the scroll fraction before super so the toolbar starts in the state it was
        // saved in.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SCROLL_PCT)) {
            pctScroll = savedInstanceState.getFloat(STATE_SCROLL_PCT);
            updateToolbarTransparency(pctScroll);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat(STATE_SCROLL_PCT, pctScroll);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a new list on each call, dropping earlier rows, and copies in the challenge's own
     * challengers if any; a null challenge gives an empty list.
     */
    private void initDisplayChallengerList(Challenge challenge) {
        displayChallengerList = new ChallengerList();
        if (challenge != null && challenge.Challengers != null) {
            //add all into display list
            displayChallengerList.addAll(challenge.Challengers);
        }
        //reset all standings view types
        for (Challenger challenger : displayChallengerList) {
            // Only the rows present at this point are reset; populateRecyclerView appends fetched
            // challengers afterwards, and those keep their own view type.
            challenger.gameStandingViewType = Challenger.VIEW_TYPE_USER;
        }
    }

    private void initHeaderViews(View headerView) {
        // The toolbar background is taken from BaseFragment's toolbar, so the host activity must
        // already have one.
        actionBarBgDrawable = getToolbar().getBackground();

        headerImg = headerView.findViewById(R.id.game_details_header_img);
        //show the header image in grayscale
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour, leaving a grayscale image.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        headerImg.setColorFilter(filter);

        headerEntryFee = headerView.findViewById(R.id.game_details_entry_fee);
        headerTitle = headerView.findViewById(R.id.game_details_title);
        headerDetail = headerView.findViewById(R.id.game_details_detail);
        headerPrizeContainer = headerView.findViewById(R.id.game_details_prize_container);
        headerPrizeListContainer = headerView.findViewById(R.id.game_details_prize_list_container);
    }

    private void initRecyclerView(int numInnings) {
        layoutManager = new LinearLayoutManager(getActivity());
        //init leader list as empty, we get leaders in getChallengers
        recyclerAdapter = new GameStandingsRecyclerAdapter(new ChallengerList());
        adapterMethods = new ChallengerListAdapterMethods(numInnings);
        // adapterMethods is built with the inning count from the arguments and later receives the
        // same challenger list as the adapter.
        recyclerAdapter.implementRecyclerAdapterMethods(adapterMethods);

        //give adapter the header and toolbar height for parallax effect
        recyclerAdapter.setParallaxHeader(recyclerHeader, recyclerView, toolbarHeight);
        recyclerAdapter.setOnParallaxScroll(onParallaxScroll);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        // The sticky header decoration draws headers using the same adapter that holds the rows.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(recyclerAdapter));
    }

    /**
     * Sets the action buttons by fromGameView and challenge.getCanJoin(), fills the header texts
     * and toolbar title, and lays out one view per prize; prizes scroll horizontally when there
     * are more than three.
     */
    private void populateHeaderViews(final Challenge challenge) {
        if(!fromGameView) {
            btnReviewGame.setVisibility(View.VISIBLE);
            btnReviewGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getActivity() == null) return;

                    // Review opens GameV3Fragment for this challenger, titled with the challenge's
                    // title and subtitle.
                    Bundle extras = GameV3Fragment.getExtras(challengerId, null);
                    Intent intent = FragmentHostActivity.getIntent(getActivity(),
                            ChallengeDisplayUtils.getTitleDisplay(challenge),
                            ChallengeDisplayUtils.getSubTitleDisplay(getActivity(), challenge),
                            GameV3Fragment.class,
                            extras);
                    startActivity(intent);
                    //push animation
                    getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
                }
            });

            // Play again opens JoinChallengeFragment for the same challenge and finishes the host
            // activity, so back does not return to these standings.
            if(challenge.getCanJoin()) {

                //if joinable, play again
                btnPlayAgain.setVisibility(View.VISIBLE);
                btnPlayAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle extras = JoinChallengeFragment.getExtras(challenge.ChallengeId, challenge.NumInnings);
                        Intent intent = FragmentHostActivity.getIntent(getActivity(), challenge.Title, JoinChallengeFragment.class, extras);
                        startActivity(intent);
                        //push animation
                        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
                        //finish the standings view
                        getActivity().finish();
                    }
                });
            } else {
                btnPlayAgain.setVisibility(View.GONE);
            }

        } else {
            btnReviewGame.setVisibility(View.GONE);
            btnPlayAgain.setVisibility(View.GONE);
        }

        headerEntryFee.setText(ChallengeDisplayUtils.getEntryFeeDisplay(getActivity(), challenge));
        headerTitle.setText(challenge.Title);
        headerDetail.setText(ChallengeDisplayUtils.getDetailDisplay(getActivity(), challenge));

        // The toolbar title joins the entry fee and the detail text with " | ".
        setToolbarTitle(ChallengeDisplayUtils.getEntryFeeDisplay(getActivity(), challenge) + " | " + ChallengeDisplayUtils.getDetailDisplay(getActivity(), challenge));

        // With no prizes the prize area is hidden and the method returns early, so no prize views
        // are built.
        if(challenge.Prizes == null || challenge.Prizes.isEmpty()) {
            headerPrizeContainer.setVisibility(View.GONE);
            return;
        }

        PrizeList topPrizes = challenge.Prizes.convertToWinnerList();

        headerPrizeContainer.setVisibility(View.VISIBLE);
        LinearLayout prizeLayout = new LinearLayout(getActivity());
        prizeLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Each prize gets an equal share of the row: one prize takes weight 1, two take 0.5 each,
        // three or more take 0.33 each.
        float weight = 1f;
        if(topPrizes.size() == 2) {
            weight = 0.5f;
        }
        else if(topPrizes.size() > 2) {
            weight = 0.33f;
        }

        LinearLayout.LayoutParams prizeItemLayoutParams;
        // A width of 0 lets the weights split the row; it becomes a fixed width only in the
        // overflow case below.
        int width = 0;

        HorizontalScrollView scrollView = null;

        //overflow - make it scrollable horizontal
        if(topPrizes.size() > 3) {
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            int screenWidth = size.x;
            int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.default_padding);
            width = (screenWidth / 4) - padding;

            scrollView = new HorizontalScrollView(getActivity());
        }

        for(int i = 0; i < topPrizes.size(); i++) {
            prizeItemLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
            // Inflated with no parent, which is why layout params are set explicitly on the next
            // line.
            TopPrizeView prizeItem = (TopPrizeView)getActivity().getLayoutInflater().inflate(R.layout.view_top_prize, null);
            prizeItem.setLayoutParams(prizeItemLayoutParams);
            prizeItem.bindPrize(topPrizes.get(i));

            // In overflow mode items collect in prizeLayout, which is wrapped in the scroll view
            // afterwards; otherwise they go straight into the container.
            if(scrollView != null) {
                prizeLayout.addView(prizeItem);
            } else {
                headerPrizeListContainer.addView(prizeItem);
            }
        }

        if(scrollView != null) {
            scrollView.addView(prizeLayout);
            headerPrizeListContainer.addView(scrollView);
        }
    }

    /**
     * Rows are the challenge's own challengers followed by the fetched list; the reset uses the
     * challenge field, so before any challenge has arrived only the fetched rows appear.
     */
    private void populateRecyclerView(ChallengerList challengers) {
        //reset display challengers from the challenge
        initDisplayChallengerList(challenge);

        displayChallengerList.addAll(challengers);
        adapterMethods.setChallengers(displayChallengerList);
        recyclerAdapter.setData(displayChallengerList);
    }

    //call api to get challenge
    private void getChallenge() {
        if(getActivity() == null) return;
        // Progress stays visible until onGetChallenge switches it off.
        toggleProgress(true);
        Intent intent = PriratoApiService.getChallengeByUserIntent(getActivity(), challengeId);
        getActivity().startService(intent);
    }

    //call api to get challengers
    private void getChallengers() {
        // No progress indicator here; on a pull-to-refresh the swipe spinner already shows, and
        // onGetChallengers clears it.
        if(getActivity() == null) return;
        Intent intent = PriratoApiService.getChallengerListIntent(getActivity(), challengerId);
        getActivity().startService(intent);
    }

    private void forfeitChallenge() {
        if(getActivity() == null) return;
        toggleProgress(true);
        // The forfeit request is keyed by challengerId, not challengeId; onForfeitChallenge hides
        // the progress.
        Intent intent = PriratoApiService.forfeitChallengeIntent(getActivity(), challengerId);
        getActivity().startService(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_game_standings, menu);
        if(challenge != null) {
            // Forfeit is offered only while neither this challenger nor the challenge is over;
            // while challenge is null the item keeps its visibility from the menu resource.
            boolean canForfeit = !challenge.getChallengerIsOver() && !challenge.getChallengeIsOver();
            menu.findItem(R.id.action_forfeit).setVisible(canForfeit);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_forfeit:
                showForfeitDialog();
                return true;
            case R.id.action_invite_friends:
                Intent referFriendsIntent = FragmentHostActivity.getIntent(getActivity(),
                        getString(R.string.referral_title),
                        ReferralFragment.class, null);
                startActivity(referFriendsIntent);
                //push animation
                getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores each reported percentage so onResume and onSaveInstanceState can reuse it, and
     * applies it to the toolbar at once.
     */
    ParallaxRecyclerAdapter.OnParallaxScroll onParallaxScroll = new ParallaxRecyclerAdapter.OnParallaxScroll() {
        @Override
        public void onParallaxScroll(float percentage, float offset, View toolbarView) {
            pctScroll = percentage;
            updateToolbarTransparency(percentage);
        }
    };

    /* EVENT BUS SUBSCRIBERS */

    @Subscribe
    public void onGetChallenge(GetChallengeEvent event) {
        // Skipped if the fragment is detached; progress and refreshing are switched off before the
        // error checks, so they stop on failure too. Each handler stops when handleErrorRsp
        // returns true.
        if(getActivity() == null) return;
        toggleProgress(false);
        swipeRefreshLayout.setRefreshing(false);

        if(event == null) {
            showErrorDialog();
            return;
        }
        if(handleErrorRsp(event.response)) return;

        //success, set challenge
        challenge = event.response.returnValue;

        // The order matters: the adapter gets the challenge, the row list is reset, the header is
        // filled, then the challenger list is requested; invalidateOptionsMenu re-runs
        // onCreateOptionsMenu now that challenge is set.
        recyclerAdapter.setChallenge(challenge);

        //re-init display list and populate header
        initDisplayChallengerList(challenge);
        populateHeaderViews(challenge);

        //get challengers
        getChallengers();

        //refresh forfeit button visibility
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe
    public void onGetChallengers(GetChallengerListEvent event) {
        if(getActivity() == null) return;
        // Only the swipe spinner is cleared; the progress from getChallenge was already hidden in
        // onGetChallenge.
        swipeRefreshLayout.setRefreshing(false);

        if(event == null) {
            showErrorDialog();
            return;
        }
        if(handleErrorRsp(event.response)) return;

        //populate recycler view
        populateRecyclerView(event.response.returnValue);
    }

    @Subscribe
    public void onForfeitChallenge(ForfeitChallengeEvent event) {
        if(getActivity() == null) return;
        toggleProgress(false);

        if(event == null) {
            showErrorDialog();
            return;
        }
        if(handleErrorRsp(event.response)) return;

        //successful forfeit, go to main activity
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed instead of a
        // new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clears activities on top of main
        startActivity(intent);
        //push animation
        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
        //end current activity
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here means responses posted while the fragment is paused are not received;
        // the stored scroll fraction is reapplied to the shared toolbar.
        PriratoBusProvider.getInstance().register(this);
        updateToolbarTransparency(pctScroll);
    }

    @Override
    public void onPause() {
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
        // Leaves the toolbar at the value for a fully scrolled header while this fragment is not
        // in front.
        updateToolbarTransparency(1f);
    }

    /* END EVENT BUS SUBSCRIBERS */

    /* DIALOGS */

    private void showForfeitDialog() {
        // Asks for confirmation: cancel only dismisses, and continue dismisses and sends the
        // forfeit request.
        new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                .setTitle(R.string.action_forfeit)
                .setMessage(R.string.forfeit_confirm_msg)
                .setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.btnLabelContinue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        forfeitChallenge();
                    }
                })
                .show();
    }

    /* END DIALOGS */
}
