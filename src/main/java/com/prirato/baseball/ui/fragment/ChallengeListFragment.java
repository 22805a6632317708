/*
 * Shows the user's challenges as a two-column grid of cards, with pull-to-refresh and more pages
 * loaded while scrolling. Each request is sent as a service intent carrying a page number, and
 * results come back on the Otto bus as `GetChallengeListEvent`. The fragment receives these only
 * while registered, between `onResume` and `onPause`. `currentPage`, set when a request is sent,
 * decides on arrival whether a result replaces the adapter's list (page 1) or is appended. Tapping
 * a card opens the standings for a finished challenge, or the game screen otherwise.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetChallengeListEvent;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.adapter.ChallengeListCardAdapter;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.baseball.widget.EndlessRecyclerOnScrollListener;
import com.squareup.otto.Subscribe;

public class ChallengeListFragment extends BaseFragment {
    //region Declarations
    private static final String LOG_TAG = "Prirato";
    private static final boolean DEBUG = false;

    @BindView(R.id.challengelist_swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.challengelist_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.challengelist_empty) LinearLayout emptyView;

    GridLayoutManager layoutManager;
    ChallengeList challengeList;
    ChallengeListCardAdapter challengeListCardAdapter;
    EndlessRecyclerOnScrollListener endlessOnScrollListener;

    /**
     * Page of the most recent request; the response carries no page of its own here, so each
     * result is read against this value.
     */
    int currentPage;
    //endregion

    //region Initialization

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPage = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_challenge_list, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Two cards per row. The same manager drives the endless-scroll listener's position
        // checks.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        challengeListCardAdapter = new ChallengeListCardAdapter(challengeClickListener);
        endlessOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, loadMoreListener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(challengeListCardAdapter);
        // Scrolling near the end calls `loadMoreListener` with the next page number.
        recyclerView.setOnScrollListener(endlessOnScrollListener);

        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_one, R.color.swipe_color_two,
                R.color.swipe_color_three, R.color.swipe_color_four);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so events posted while paused are not delivered; the
        // page-1 request below refetches in their place.
        PriratoBusProvider.getInstance().register(this);

        // Starts again from page 1, which replaces the list, and lets scrolling page again.
        endlessOnScrollListener.reset();
        getChallengeList(1);
    }

    @Override
    public void onPause() {
        super.onPause();

        PriratoBusProvider.getInstance().unregister(this);
    }

    //endregion

    //region Otto Event handlers

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetChallengeListEvent(GetChallengeListEvent event) {
        // Ignored once detached, since the views and activity are needed below.
        if (null == getActivity()) return;

        // Stopped before any check, so the spinner also ends on a null event, an error response or
        // an event that is not live.
        swipeRefreshLayout.setRefreshing(false);

        if (null == event) {
            showErrorDialog();
            return;
        }

        // Events whose `isLive` is false are dropped without touching the list.
        if (!event.isLive) return;

        // A false result means the response is usable. Page 1 replaces the kept list; the adapter
        // holds that list itself, so later pages are appended once, by the adapter.
        if (!handleErrorRsp(event.response)) {
            if (currentPage == 1) {
                challengeList = event.response.returnValue;
            }
            displayChallengeList(event.response.returnValue);
        }
    }

    //endregion

    //region Listeners

    ChallengeListCardAdapter.IChallengeClickListener challengeClickListener = new ChallengeListCardAdapter.IChallengeClickListener() {
        @Override
        public void onChallengeClick(Challenge challenge) {
            if (null == getActivity()) return;

            final Intent intent;
            // A finished challenge opens the standings with its challenge id, challenger id and
            // inning count under an empty title. Otherwise the game screen opens for the
            // challenger id, titled from `ChallengeDisplayUtils`.
            if (challenge.getChallengerIsOver()) {
                final Bundle extras = GameStandingsV3Fragment.getExtras(challenge.ChallengeId, challenge.ChallengerId, challenge.NumInnings, false);

                intent = FragmentHostActivity.getIntent(getActivity(), "", GameStandingsV3Fragment.class, extras);
            } else {
                final Bundle extras = GameV3Fragment.getExtras(challenge.ChallengerId, null);

                intent = FragmentHostActivity.getIntent(getActivity(), ChallengeDisplayUtils.getTitleDisplay(challenge),
                        ChallengeDisplayUtils.getSubTitleDisplay(getActivity(),challenge), GameV3Fragment.class, extras);
            }

            startActivity(intent);
            // Applies the slide-in transition to the activity just started.
            getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
        }
    };

    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads from page 1 and resets the scroll listener, so paging resumes even after an
            // empty page marked loading as done.
            getChallengeList(1);
            endlessOnScrollListener.reset();
        }
    };

    EndlessRecyclerOnScrollListener.ILoadMore loadMoreListener = new EndlessRecyclerOnScrollListener.ILoadMore() {
        @Override
        public void onLoadMore(int currentPage) {
            // The page number chosen by the scroll listener becomes `currentPage` through
            // `getChallengeList`.
            getChallengeList(currentPage);
        }
    };

    //endregion

    //region Private Methods

    private void getChallengeList(int page) {
        if (null == getActivity()) return;
        // The refresh spinner also shows for scroll-triggered pages, not only pull-to-refresh.
        if (!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);

        currentPage = page;

        final Intent intent = PriratoApiService.getChallengeListIntent(getActivity(), true, page);

        getActivity().startService(intent);
    }

    private void displayChallengeList(ChallengeList challengeList) {
        // On page 1, an empty or null result shows the empty view and hides the grid. On later
        // pages it keeps the grid and calls `setDoneLoading` so scrolling stops requesting. For
        // example, an empty page 3 leaves the cards from pages 1–2 and ends paging. A non-empty
        // result replaces the adapter's list on page 1 and is appended otherwise.
        if (currentPage == 1 && (null == challengeList || challengeList.isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            if (null != challengeList && !challengeList.isEmpty()) {
                if (currentPage == 1) {
                    challengeListCardAdapter.setChallengeList(challengeList);
                } else {
                    challengeListCardAdapter.addChallengeList(challengeList);
                }
                displayRateMeIfCool(challengeList.getCompletedCount());
            } else {
                endlessOnScrollListener.setDoneLoading();
            }
        }
    }

    private void displayRateMeIfCool(int completedCount) {
    }

    //endregion
}
