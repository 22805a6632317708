/*
 * Shows the current year's leaderboard as a list with sticky headers, plus a separate panel for
 * the signed-in user's own row. Each time the fragment resumes it registers on the Otto bus and
 * starts the API service with a leaderboard request. The reply arrives as a GetLeaderboardEvent in
 * onGetLeaderboards, which hides the progress indicator and then shows either the empty state or
 * the list. While paused the fragment is unregistered, so it receives no events.
 */
package com.prirato.baseball.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.LeaderboardStats;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetLeaderboardEvent;
import com.prirato.baseball.ui.adapter.LeaderboardRecyclerAdapter;
import com.prirato.baseball.widget.CircleImageView;
import com.prirato.baseball.widget.StickyRecyclerHeadersDecoration;
import com.koushikdutta.ion.Ion;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class LeaderboardFragment extends BaseFragment {


    // region Views
    @BindView(R.id.leaderboard_container)
    LinearLayout leaderboardContainer;
    @BindView(R.id.leaderboard_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.leaderboard_empty)
    TextView emptyView;

    // User Holder
    @BindView(R.id.leaderboard_user_container)
    LinearLayout userStatsContainer;
    @BindView(R.id.leaderboard_rank)
    TextView userRank;
    @BindView(R.id.leaderboard_icon)
    CircleImageView userImageView;
    @BindView(R.id.leaderboard_team_name)
    TextView userTeamName;
    @BindView(R.id.leaderboard_winnings)
    TextView userWinnings;
    @BindView(R.id.leaderboard_avg)
    TextView userAvg;
    @BindView(R.id.leaderboard_runs)
    TextView userRuns;
    @BindView(R.id.leaderboard_hits)
    TextView userHits;
    @BindView(R.id.leaderboard_home_runs)
    TextView userHomeRuns;
    @BindView(R.id.leaderboard_bases)
    TextView userBases;
    //endregion

    //region Fields
    LinearLayoutManager layoutManager;
    LeaderboardRecyclerAdapter recyclerAdapter;
    //endregion

    //region Private Methods
    private void getLeaderboards() {
        // A detached fragment has no activity to start the service from, so the request is
        // skipped.
        if (getActivity() == null) {
            return;
        }
        toggleProgress(true);

        // The year comes from the device's default calendar and time zone at the moment of the
        // call. The other arguments are passed to the service unchanged.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        getActivity().startService(PriratoApiService.getLeaderboardIntent(getActivity(), true, year, 1));
    }

    /**
     * Null and empty lists both lead to the empty state. Otherwise the list goes first to the
     * adapter and then to the user panel.
     */
    private void populateLeaderboard(List<LeaderboardStats> leaderboard) {
        if (leaderboard == null || leaderboard.size() == 0) {
            showEmpty();
            return;
        }
        // Undoes an earlier showEmpty.
        leaderboardContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerAdapter.setStatsList(leaderboard);
        populateUserLeaderboardInfo(leaderboard);
    }

    private void populateUserLeaderboardInfo(List<LeaderboardStats> leaderboard) {
        // Guests get no personal panel, and the panel's earlier visibility is left as it was.
        if (datastore.getPriratoUser().isGuest()) {
            return;
        }
        if (leaderboard == null) {
            return;
        }
        if (leaderboard.size() == 0) {
            return;
        }

        // Search from the end of the list for the current user's stats
        int userId = datastore.getPriratoUser().UserId;
        LeaderboardStats userStats = null;
        // Scanning backwards returns the last matching entry. For example, if the user appears at
        // indices 2 and 7, index 7 is used.
        for (int i = leaderboard.size() -1; i >= 0; --i) {
            LeaderboardStats stats = leaderboard.get(i);
            if (stats.userId == userId) {
                userStats = stats;
                break;
            }
        }
        // If the user is not in the list, the panel is not updated or made visible.
        if (userStats == null) {
            return;
        }
        // The "#,###" pattern adds grouping separators and drops the fraction. For example,
        // 1234567 becomes "1,234,567" and is shown as "$1,234,567".
        DecimalFormat df = new DecimalFormat("#,###");
        userRank.setText(String.format("%d", userStats.rank));

        String imageUrl = "";
        if (userStats.pic != null) {
            // String.replace substitutes every "[0]" in the picture string with the img140 string
            // resource.
            imageUrl = userStats.pic.replace("[0]", getContext().getString(R.string.img140));
        }
        Ion.with(userImageView)
                .placeholder(R.drawable.no_pic)
                .error(R.drawable.no_pic)
                .load(imageUrl);

        userTeamName.setText(userStats.teamName);
        userWinnings.setText(String.format("$%s", df.format(userStats.totalWinnings)));

        userAvg.setText(userStats.avgTxt);
        userRuns.setText(String.format("%d", userStats.runs));
        userHits.setText(String.format("%d", userStats.hits));
        userHomeRuns.setText(String.format("%d", userStats.hrs));
        userBases.setText(String.format("%d", userStats.bases));

        // The panel is shown only after every field has been filled in.
        userStatsContainer.setVisibility(View.VISIBLE);
        userWinnings.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        leaderboardContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false keeps the view unattached, because the fragment manager adds the returned
        // view itself. The views must be bound before the RecyclerView setup below uses them.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_leaderboard, container, false);
        unbinder = ButterKnife.bind(this, view);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerAdapter = new LeaderboardRecyclerAdapter(datastore.getPriratoUser());

        // Declares that the RecyclerView's own size does not change with adapter contents, so
        // adapter updates need not trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        // Decoration
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(recyclerAdapter);
        recyclerView.addItemDecoration(headersDecoration);

        return view;
    }
    // endregion

    // region Otto
    @Subscribe
    public void onGetLeaderboards(GetLeaderboardEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Progress is cleared before any branch, so every outcome stops the indicator.
        toggleProgress(false);
        if (event == null) {
            showEmpty();
            showErrorDialog();
            return;
        }
        // If handleErrorRsp reports an error, the empty state is shown and the result is not used.
        if (handleErrorRsp(event.response)) {
            showEmpty();
            return;
        }

        // The returned list may be null or empty, and populateLeaderboard handles both cases.
        List<LeaderboardStats> leaderboard = event.response.returnValue;
        populateLeaderboard(leaderboard);
    }
    //endregion

    // region Lifecycle
    @Override
    public void onPause(){
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The fragment registers before requesting, so it is listening when the reply is posted.
        // Every resume fetches the data again.
        PriratoBusProvider.getInstance().register(this);
        getLeaderboards();
    }
    // endregion
}
