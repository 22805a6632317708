/*
 * Finds the nine stats TextViews of the AccountStatsFragment layout in the source view, stores
 * them in the fragment's fields, and nulls them again on unbind. A missing id, or a view that is
 * not a TextView, makes the constructor fail, so the layout must contain all nine. None of these
 * views gets a listener.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class AccountStatsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind. Its null state is what marks the bindings
   * as cleared.
   */
  private AccountStatsFragment target;

  @UiThread
  public AccountStatsFragment_ViewBinding(AccountStatsFragment target, View source) {
    this.target = target;

    target.statsRank = Utils.findRequiredViewAsType(source, R.id.account_stats_rank, "field 'statsRank'", TextView.class);
    target.statsPlayed = Utils.findRequiredViewAsType(source, R.id.account_stats_contests_played, "field 'statsPlayed'", TextView.class);
    target.statsWon = Utils.findRequiredViewAsType(source, R.id.account_stats_contests_won, "field 'statsWon'", TextView.class);
    target.statsWinningsTitle = Utils.findRequiredViewAsType(source, R.id.account_stats_winnings_title, "field 'statsWinningsTitle'", TextView.class);
    target.statsWinnings = Utils.findRequiredViewAsType(source, R.id.account_stats_winnings, "field 'statsWinnings'", TextView.class);
    target.statsPoints = Utils.findRequiredViewAsType(source, R.id.account_stats_points, "field 'statsPoints'", TextView.class);
    target.statsBattingAvg = Utils.findRequiredViewAsType(source, R.id.account_stats_batting_avg, "field 'statsBattingAvg'", TextView.class);
    target.statsHits = Utils.findRequiredViewAsType(source, R.id.account_stats_hits, "field 'statsHits'", TextView.class);
    target.statsBases = Utils.findRequiredViewAsType(source, R.id.account_stats_bases, "field 'statsBases'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountStatsFragment target = this.target;
    // Calling unbind twice throws IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // populateUserStats writes into these fields, so it must not run after this point with the
    // same fragment instance.
    target.statsRank = null;
    target.statsPlayed = null;
    target.statsWon = null;
    target.statsWinningsTitle = null;
    target.statsWinnings = null;
    target.statsPoints = null;
    target.statsBattingAvg = null;
    target.statsHits = null;
    target.statsBases = null;
  }
}
