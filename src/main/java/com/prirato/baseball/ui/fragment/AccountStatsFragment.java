/*
 * Displays the user's contest statistics, fetched again each time the fragment resumes. onResume
 * registers on the event bus and then starts a PriratoApiService request. The reply arrives as a
 * GetUserStatsEvent in onGetUserStats. That handler drops the event if the fragment is detached,
 * shows an error for a null event, and stops on an error response before filling the text views.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.UserStats;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetUserStatsEvent;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.Locale;

public class AccountStatsFragment extends BaseFragment {

    @BindView(R.id.account_stats_rank)
    TextView statsRank;

    @BindView(R.id.account_stats_contests_played)
    TextView statsPlayed;

    @BindView(R.id.account_stats_contests_won)
    TextView statsWon;

    @BindView(R.id.account_stats_winnings_title)
    TextView statsWinningsTitle;

    @BindView(R.id.account_stats_winnings)
    TextView statsWinnings;

    @BindView(R.id.account_stats_points)
    TextView statsPoints;

    @BindView(R.id.account_stats_batting_avg)
    TextView statsBattingAvg;

    @BindView(R.id.account_stats_hits)
    TextView statsHits;

    @BindView(R.id.account_stats_bases)
    TextView statsBases;

    /**
     * Built in onCreate with the device locale, so winnings use that locale's currency symbol and
     * grouping. For example, 1234.5 formats as $1,234.50 under US English.
     */
    NumberFormat currencyFormat;

    private void getUserStats() {
        if(getActivity() == null) {
            return;
        }
        // The request runs in a service. Nothing comes back from this call; the answer arrives
        // only through the bus.
        Intent userStatsIntent = PriratoApiService.getUserStatsIntent(getActivity());
        getActivity().startService(userStatsIntent);
    }

    private void populateUserStats(UserStats userStats) {
        // A Rank of 0 is shown as N/A instead of the number. Other counts are plain integers
        // formatted with the default locale.
        statsRank.setText((userStats.Rank == 0) ? "N/A" : String.format("%d", userStats.Rank));
        statsPlayed.setText(String.format("%d", userStats.GamesPlayed));
        statsWon.setText(String.format("%d", userStats.GamesWon));
        statsWinnings.setText(currencyFormat.format(userStats.TotalWinnings));
        statsPoints.setText(String.format("%d", userStats.Points));
        statsBattingAvg.setText(userStats.getBatterAvgDisplay());
        statsHits.setText(String.format("%d", userStats.Hits));
        statsBases.setText(String.format("%d", userStats.Bases));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View statsView = getActivity().getLayoutInflater().inflate(R.layout.fragment_account_stats, container, false);
        unbinder = ButterKnife.bind(this, statsView);

        // Both winnings views are made visible regardless of how the layout first sets them.
        statsWinningsTitle.setVisibility(View.VISIBLE);
        statsWinnings.setVisibility(View.VISIBLE);

        return statsView;
    }

    @Subscribe
    public void onGetUserStats(GetUserStatsEvent event) {
        if(getActivity() == null) {
            return;
        }
        // A null event gets the generic error dialog. When handleErrorRsp returns true, the
        // response is not used.
        if(event == null) {
            showErrorDialog();
            return;
        }
        if(handleErrorRsp(event.response)) {
            return;
        }
        // This assumes the successful response carries a UserStats; anything else throws
        // ClassCastException.
        UserStats userStats = event.response.returnValue;
        populateUserStats(userStats);
    }

    @Override
    public void onPause() {
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the request means the reply cannot be posted while this fragment is
        // still unsubscribed.
        PriratoBusProvider.getInstance().register(this);
        getUserStats();
    }
}
