/*
 * Shows open challenges in a two-column grid, with one pull-to-refresh container around the list
 * and a second around the empty-state message. onResume registers on the event bus and asks the
 * API service for the list. The reply comes back as a GetOpenChallengeListEvent to
 * onGetNewChallengeListEvent, which stops both spinners and hands the list to
 * displayOpenChallenges. Tapping a card runs openChallengeListener, which opens a web page, the
 * game screen or the join screen. onPause unregisters from the bus, so replies that arrive while
 * the fragment is paused are not handled here.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetOpenChallengeListEvent;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.adapter.OpenChallengeCardAdapter;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.squareup.otto.Subscribe;

public class OpenChallengesFragment extends BaseFragment {

    @BindView(R.id.openchallenge_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.openchallenge_swipe_refresh_list)
    SwipeRefreshLayout refreshLayoutList;
    @BindView(R.id.openchallenge_swipe_refresh_empty)
    SwipeRefreshLayout refreshLayoutEmpty;
    @BindView(R.id.one_item_buffer_left)
    View bufferLeft;
    @BindView(R.id.one_item_buffer_right)
    View bufferRight;
    @BindView(R.id.openchallenge_none_available)
    TextView noneAvailable;
    @BindView(R.id.openchallenge_play_store_message)
    TextView playStoreMessage;

    GridLayoutManager layoutManager;
    OpenChallengeCardAdapter openChallengeListAdapter;

    /**
     * Both refresh layouts share this listener, so pulling either the list or the empty message
     * reloads.
     */
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(){
            getOpenChallengeList();
        }
    };

    OpenChallengeCardAdapter.IOpenChallengeListener openChallengeListener = new OpenChallengeCardAdapter.IOpenChallengeListener() {
        @Override
        public void onJoinChallenge(Challenge challenge){
            if(getActivity() == null){
                return;
            }

            // Cards flagged this way, such as the one createFakeNoMoneyChallenge builds, open the
            // site in a browser and never reach the screens below.
            if(challenge.IsNoMoneyPlaceholder){
                Intent notMoneyIntent = new Intent(Intent.ACTION_VIEW);
                notMoneyIntent.setData(Uri.parse("https://www.ballgame.example"));
                startActivity(notMoneyIntent);
                return;
            }

            Intent nextIntent;
            // A positive ChallengerId goes straight to the game screen for that id, titled through
            // ChallengeDisplayUtils. Zero or a negative id goes to the join screen, keyed by
            // ChallengeId and NumInnings.
            if(challenge.ChallengerId > 0){
                Bundle playArgs = GameV3Fragment.getExtras(challenge.ChallengerId, null);
                nextIntent = FragmentHostActivity.getIntent(getActivity(), ChallengeDisplayUtils.getTitleDisplay(challenge), ChallengeDisplayUtils.getSubTitleDisplay(getActivity(), challenge)
                        , GameV3Fragment.class, playArgs);
            } else{
                Bundle joinArgs = JoinChallengeFragment.getExtras(challenge.ChallengeId, challenge.NumInnings);
                nextIntent = FragmentHostActivity.getIntent(getActivity(), challenge.Title, JoinChallengeFragment.class, joinArgs);
            }

            startActivity(nextIntent);
            // This must follow startActivity, because it sets the slide animation for the
            // transition just started.
            getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
        }
    };

    /**
     * Turns on the spinner in both layouts, because only one of them is visible and it could be
     * either. The reply arrives later on the bus. The true argument pairs with the isLive check in
     * the handler; PracticeListFragment asks with false and keeps only the events that are not
     * live.
     */
    private void getOpenChallengeList(){
        if(getActivity() == null){
            return;
        }

        if(!refreshLayoutList.isRefreshing()){
            refreshLayoutList.setRefreshing(true);
        }
        if(!refreshLayoutEmpty.isRefreshing()){
            refreshLayoutEmpty.setRefreshing(true);
        }
        Intent serviceIntent = PriratoApiService.getOpenChallengeListIntent(getActivity(), true);
        getActivity().startService(serviceIntent);
    }

    private void setupGridView(){
        // The adapter is made once per fragment instance; every view made gets a new layout
        // manager (one cannot serve two RecyclerViews) and the adapter.
        if(openChallengeListAdapter == null){
            openChallengeListAdapter = new OpenChallengeCardAdapter(openChallengeListener);
        }
        layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(openChallengeListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_open_challenges, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The play store message is hidden every time the view is created; nothing else here shows
        // it again.
        playStoreMessage.setVisibility(View.GONE);

        setupGridView();

        refreshLayoutList.setOnRefreshListener(swipeRefreshListener);
        refreshLayoutList.setColorSchemeResources(R.color.swipe_color_one, R.color.swipe_color_two, R.color.swipe_color_three, R.color.swipe_color_four);

        refreshLayoutEmpty.setOnRefreshListener(swipeRefreshListener);
        refreshLayoutEmpty.setColorSchemeResources(R.color.swipe_color_one, R.color.swipe_color_two, R.color.swipe_color_three, R.color.swipe_color_four);

        return view;
    }

    /**
     * Builds a card with only a title and flags set; no ids are filled in, which is fine because
     * the click listener returns on the placeholder flag before reading any ids.
     */
    private Challenge createFakeNoMoneyChallenge(){
        Challenge challenge = new Challenge();

        challenge.Title = "Click to visit\nballgame.example";
        challenge.IsNoMoneyPlaceholder = true;
        challenge.IsLive = false;

        return challenge;
    }

    /**
     * Sets the column count from the size. A list of one gets span 1 with both buffer views shown.
     * A list of three gets span 2 with the buffers hidden. A null or empty list leaves the span
     * and buffers as they were and shows the empty-message container instead of the grid.
     */
    private void displayOpenChallenges(ChallengeList challengeList){
        String noneAvailableText =  getString(R.string.newchallenge_none_available);
        // The null check on layoutManager covers a reply that arrives before setupGridView has
        // run.
        if(challengeList != null && challengeList.size() == 1 && layoutManager != null) {
            layoutManager.setSpanCount(1);

            bufferLeft.setVisibility(View.VISIBLE);
            bufferRight.setVisibility(View.VISIBLE);

        } else if(challengeList != null && challengeList.size() > 1 && layoutManager != null) {
            layoutManager.setSpanCount(2);

            bufferLeft.setVisibility(View.GONE);
            bufferRight.setVisibility(View.GONE);
        }

        if(challengeList != null && !challengeList.isEmpty()){
            refreshLayoutEmpty.setVisibility(View.GONE);
            refreshLayoutList.setVisibility(View.VISIBLE);

            openChallengeListAdapter.setChallengeList(challengeList);

        } else{
            noneAvailable.setText(noneAvailableText);
            refreshLayoutEmpty.setVisibility(View.VISIBLE);
            refreshLayoutList.setVisibility(View.GONE);
        }
    }

    /**
     * Both spinners are stopped before any early return, so an error or an ignored event never
     * leaves a spinner running. A null event shows the error dialog. Events whose isLive is false
     * are dropped. When handleErrorRsp returns true, it has dealt with the failed response, and
     * nothing is displayed.
     */
    @Subscribe
    public void onGetNewChallengeListEvent(GetOpenChallengeListEvent event){

        if(getActivity() == null){
            return;
        }

        toggleProgress(false);
        refreshLayoutEmpty.setRefreshing(false);
        refreshLayoutList.setRefreshing(false);

        if(event == null){
            showErrorDialog();
            return;
        }

        if(!event.isLive){
            return;
        }

        if(handleErrorRsp(event.response)){
            return;
        }

        displayOpenChallenges(event.response.returnValue);
    }

    @Override
    public void onPause(){
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
        logScreenEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
        logScreenStart(R.string.ga_screen_new_challenge);
        // Every resume asks for a fresh list, including the first one after the view is created.
        getOpenChallengeList();
    }
}
