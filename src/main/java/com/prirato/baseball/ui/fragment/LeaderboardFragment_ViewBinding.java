/*
 * Connects each of the fragment's view fields to the view with the matching id in the inflated
 * layout, and clears those fields again. The constructor looks up every id with
 * findRequiredViewAsType, which fails if a view is absent or of the wrong class. The quoted field
 * description is used in that failure message. The binding object must be unbound at most once,
 * because unbind clears its target first and any later call throws.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;
import com.prirato.baseball.widget.CircleImageView;

public class LeaderboardFragment_ViewBinding implements Unbinder {
  /**
   * Holds the target from construction until unbind, and a null value marks the bindings as
   * cleared.
   */
  private LeaderboardFragment target;

  @UiThread
  public LeaderboardFragment_ViewBinding(LeaderboardFragment target, View source) {
    this.target = target;

    // Each lookup both checks the view's class and casts it, so a layout whose id belongs to a
    // different widget type fails here.
    target.leaderboardContainer = Utils.findRequiredViewAsType(source, R.id.leaderboard_container, "field 'leaderboardContainer'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.leaderboard_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.leaderboard_empty, "field 'emptyView'", TextView.class);
    target.userStatsContainer = Utils.findRequiredViewAsType(source, R.id.leaderboard_user_container, "field 'userStatsContainer'", LinearLayout.class);
    target.userRank = Utils.findRequiredViewAsType(source, R.id.leaderboard_rank, "field 'userRank'", TextView.class);
    target.userImageView = Utils.findRequiredViewAsType(source, R.id.leaderboard_icon, "field 'userImageView'", CircleImageView.class);
    target.userTeamName = Utils.findRequiredViewAsType(source, R.id.leaderboard_team_name, "field 'userTeamName'", TextView.class);
    target.userWinnings = Utils.findRequiredViewAsType(source, R.id.leaderboard_winnings, "field 'userWinnings'", TextView.class);
    target.userAvg = Utils.findRequiredViewAsType(source, R.id.leaderboard_avg, "field 'userAvg'", TextView.class);
    target.userRuns = Utils.findRequiredViewAsType(source, R.id.leaderboard_runs, "field 'userRuns'", TextView.class);
    target.userHits = Utils.findRequiredViewAsType(source, R.id.leaderboard_hits, "field 'userHits'", TextView.class);
    target.userHomeRuns = Utils.findRequiredViewAsType(source, R.id.leaderboard_home_runs, "field 'userHomeRuns'", TextView.class);
    target.userBases = Utils.findRequiredViewAsType(source, R.id.leaderboard_bases, "field 'userBases'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaderboardFragment target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment keeps no references to views from the destroyed
    // layout.
    target.leaderboardContainer = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.userStatsContainer = null;
    target.userRank = null;
    target.userImageView = null;
    target.userTeamName = null;
    target.userWinnings = null;
    target.userAvg = null;
    target.userRuns = null;
    target.userHits = null;
    target.userHomeRuns = null;
    target.userBases = null;
  }
}
