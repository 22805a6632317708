/*
 * Lists practice challenges. The open practice challenges come first, followed by pages of the
 * user's challenges that load as the user scrolls. reloadPracticeChallenges resets paging, starts
 * a new accumulator and requests the open challenges. onGetOpenChallengeList appends them and
 * requests page 1. onGetChallengeListEvent appends page 1 to the same accumulator but passes later
 * pages straight to displayChallengeList. Scrolling near the end makes the endless listener call
 * getChallengeList with the next page number, and both handlers accept only events that are not
 * live.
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
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetChallengeListEvent;
import com.prirato.baseball.otto.event.GetOpenChallengeListEvent;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.adapter.ChallengeListCardAdapter;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.baseball.widget.EndlessRecyclerOnScrollListener;
import com.squareup.otto.Subscribe;

public class PracticeListFragment extends BaseFragment {

    @BindView(R.id.practicelist_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.practicelist_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.practicelist_empty)
    LinearLayout emptyView;
    @BindView(R.id.one_item_buffer_left)
    View bufferLeft;
    @BindView(R.id.one_item_buffer_right)
    View bufferRight;

    GridLayoutManager layoutManager;
    EndlessRecyclerOnScrollListener endlessOnScrollListener;
    ChallengeListCardAdapter cardAdapter;
    /**
     * The accumulator is replaced on every reload and holds the open challenges plus page 1 of the
     * user's list.
     */
    ChallengeList challengeList;
    /**
     * A reply is read as belonging to whichever page was asked for last, because getChallengeList
     * records the number here before the request starts.
     */
    int currentPage;
    boolean practiceAvailable = false;

    ChallengeListCardAdapter.IChallengeClickListener challengeClickListener = new ChallengeListCardAdapter.IChallengeClickListener() {
        @Override
        public void onChallengeClick(Challenge challenge){
            if(getActivity() == null){
                return;
            }

            Intent nextIntent;
            // The order of these checks matters. An open practice challenge with ChallengerId 0 or
            // a finished challenger goes to the join screen. Any other finished challenger goes to
            // the standings screen. Everything else opens the game screen for that ChallengerId.
            if(challenge.isPracticeOpenChallenge() && (challenge.ChallengerId == 0 || challenge.getChallengerIsOver())){
                Bundle joinExtras = JoinChallengeFragment.getExtras(challenge.ChallengeId, challenge.NumInnings);
                nextIntent = FragmentHostActivity.getIntent(getActivity(), challenge.Title, JoinChallengeFragment.class, joinExtras);

            } else if(challenge.getChallengerIsOver()){
                Bundle extras = GameStandingsV3Fragment.getExtras(challenge.ChallengeId, challenge.ChallengerId, challenge.NumInnings, false);
                nextIntent = FragmentHostActivity.getIntent(getActivity(), "", GameStandingsV3Fragment.class, extras);

            } else{
                Bundle playArgs = GameV3Fragment.getExtras(challenge.ChallengerId, null);
                nextIntent = FragmentHostActivity.getIntent(getActivity(), ChallengeDisplayUtils.getTitleDisplay(challenge), ChallengeDisplayUtils.getSubTitleDisplay(getActivity(), challenge)
                        , GameV3Fragment.class, playArgs);
            }

            startActivity(nextIntent);
            getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
        }
    };

    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(){
            reloadPracticeChallenges();
            endlessOnScrollListener.reset();
        }
    };

    /**
     * The page number comes from the endless scroll listener; getChallengeList records it in the
     * field currentPage before the request.
     */
    EndlessRecyclerOnScrollListener.ILoadMore loadMoreListener = new EndlessRecyclerOnScrollListener.ILoadMore() {
        @Override
        public void onLoadMore(int currentPage) {
            getChallengeList(currentPage);
        }
    };

    /**
     * Shows the spinner, records the page, then starts the service request. The reply arrives as a
     * GetChallengeListEvent.
     */
    private void getChallengeList(int pageNum){
        if(getActivity() == null){
            return;
        }

        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        currentPage = pageNum;

        Intent listServiceIntent = PriratoApiService.getChallengeListIntent(getActivity(), false, pageNum);
        getActivity().startService(listServiceIntent);
    }

    /**
     * No spinner is set here; page 1, which is requested next, turns it on.
     */
    private void getOpenChallengeList(){
        if(getActivity() == null){
            return;
        }

        Intent openChallengeIntent = PriratoApiService.getOpenChallengeListIntent(getActivity(), false);
        getActivity().startService(openChallengeIntent);
    }

    /**
     * Span 1 is used only when page 1 holds exactly one item. For example, one open challenge and
     * an empty first page give span 1. A later page of one item leaves the span unchanged. Page 1
     * replaces the adapter's contents; later pages append. A page smaller than
     * CHALLENGE_LIST_PAGE_SIZE ends paging. Because page 1 here also holds the open challenges,
     * that count is the combined total.
     */
    private void displayChallengeList(ChallengeList list){
        if(currentPage == 1 && list != null && list.size() == 1){
            layoutManager.setSpanCount(1);

            bufferLeft.setVisibility(View.VISIBLE);
            bufferRight.setVisibility(View.VISIBLE);

        } else if(list != null && list.size() > 1){
            layoutManager.setSpanCount(2);

            bufferLeft.setVisibility(View.GONE);
            bufferRight.setVisibility(View.GONE);
        }

        if(list == null || list.isEmpty()){
            // A null or empty page means there is nothing further to load, so the scroll listener
            // stops asking for pages.
            endlessOnScrollListener.setDoneLoading();

        } else{
            if(currentPage == 1){
                cardAdapter.setChallengeList(list);

            } else{
                cardAdapter.addChallengeList(list);
            }
        }

        //If results size < max pageSize then set done loading
        if(list != null && list.size() < PriratoApi.CHALLENGE_LIST_PAGE_SIZE){
            endlessOnScrollListener.setDoneLoading();
        }
    }

    /**
     * The steps must run in this order: the new ChallengeList has to exist before
     * onGetOpenChallengeList appends to it, and currentPage has to be 1 so the replies are read as
     * the first page.
     */
    private void reloadPracticeChallenges(){
        if(endlessOnScrollListener != null) {
            endlessOnScrollListener.reset();
        }

        currentPage = 1;
        challengeList = new ChallengeList();
        getOpenChallengeList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Paging starts at page 1, which matches the first request a reload makes.
        currentPage = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view gets its own layout manager, adapter and endless listener. The listener is
        // tied to this layout manager, so it must be created after it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_practice_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        cardAdapter = new ChallengeListCardAdapter(challengeClickListener);
        endlessOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, loadMoreListener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setOnScrollListener(endlessOnScrollListener);

        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_one, R.color.swipe_color_two, R.color.swipe_color_three, R.color.swipe_color_four);

        return view;
    }

    /**
     * The spinner stops before any early return. Live events are skipped because they belong to a
     * live request, not to this list's requests.
     */
    @Subscribe
    public void onGetChallengeListEvent(GetChallengeListEvent event){

        if(getActivity() == null){
            return;
        }

        toggleProgress(false);
        swipeRefreshLayout.setRefreshing(false);

        if(event == null){
            showErrorDialog();
            return;
        }

        if(event.isLive){
            return;
        }

        if(handleErrorRsp(event.response)){
            return;
        }

        // Page 1 is added to the accumulator, which may already hold the open challenges, and shown
        // whole. From then on the adapter holds the accumulator itself, so later pages pass only
        // the new items and the adapter appends them once. A null page adds nothing.
        if(currentPage == 1){
            if(event.response.returnValue != null){
                challengeList.addAll(event.response.returnValue);
            }
            // The empty view changes only on page 1 and shows only when both the open challenges
            // and the first page are empty.
            emptyView.setVisibility(challengeList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        displayChallengeList(currentPage == 1 ? challengeList : event.response.returnValue);
    }

    /**
     * This runs the same checks as onGetChallengeListEvent. The spinner stopped here turns on
     * again right away when page 1 is requested.
     */
    @Subscribe
    public void onGetOpenChallengeList(GetOpenChallengeListEvent event){

        if(getActivity() == null){
            return;
        }

        toggleProgress(false);
        swipeRefreshLayout.setRefreshing(false);

        if(event == null){
            showErrorDialog();
            return;
        }

        if(event.isLive){
            return;
        }

        if(handleErrorRsp(event.response)){
            return;
        }

        // The open challenges are shown together with page 1 of the user's own practice contests,
        // which is asked for next, so that scrolling pages on from there.
        if(event.response.returnValue != null){
            challengeList.addAll(event.response.returnValue);
        }
        getChallengeList(1);
    }

    @Override
    public void onPause(){
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
        // Every resume runs a full reload from page 1, discarding anything loaded before.
        reloadPracticeChallenges();
    }
}
