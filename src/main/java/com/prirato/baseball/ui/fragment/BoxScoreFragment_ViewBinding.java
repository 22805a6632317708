/*
 * Binds the eleven named leader-row and other-row views from the inflated box-score layout into
 * the fragment's fields, and nulls them on unbind. It is created by `ButterKnife.bind` in the
 * fragment's `onCreateView`. Each lookup is required, so a layout lacking one of these ids fails
 * at bind time rather than later. The nine inning cells and headers are not bound here; the
 * fragment finds them by name.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class BoxScoreFragment_ViewBinding implements Unbinder {
  /**
   * Null after `unbind`; used to detect a second unbind.
   */
  private BoxScoreFragment target;

  @UiThread
  public BoxScoreFragment_ViewBinding(BoxScoreFragment target, View source) {
    this.target = target;

    // Each call finds the view by id in `source` and casts it to the given type; the quoted field
    // name appears only in the error raised when the view is missing or of another type.
    target.leaderIcon = Utils.findRequiredViewAsType(source, R.id.boxscore_leader_icon, "field 'leaderIcon'", ImageView.class);
    target.leaderTeamName = Utils.findRequiredViewAsType(source, R.id.boxscore_leader_team_name, "field 'leaderTeamName'", TextView.class);
    target.leaderRuns = Utils.findRequiredViewAsType(source, R.id.boxscore_leader_runs, "field 'leaderRuns'", TextView.class);
    target.leaderHits = Utils.findRequiredViewAsType(source, R.id.boxscore_leader_hits, "field 'leaderHits'", TextView.class);
    target.leaderBases = Utils.findRequiredViewAsType(source, R.id.boxscore_leader_bases, "field 'leaderBases'", TextView.class);
    target.otherRank = Utils.findRequiredViewAsType(source, R.id.boxscore_other_rank, "field 'otherRank'", TextView.class);
    target.otherIcon = Utils.findRequiredViewAsType(source, R.id.boxscore_other_icon, "field 'otherIcon'", ImageView.class);
    target.otherTeamName = Utils.findRequiredViewAsType(source, R.id.boxscore_other_team_name, "field 'otherTeamName'", TextView.class);
    target.otherRuns = Utils.findRequiredViewAsType(source, R.id.boxscore_other_runs, "field 'otherRuns'", TextView.class);
    target.otherHits = Utils.findRequiredViewAsType(source, R.id.boxscore_other_hits, "field 'otherHits'", TextView.class);
    target.otherBases = Utils.findRequiredViewAsType(source, R.id.boxscore_other_bases, "field 'otherBases'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxScoreFragment target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding drops its own reference to the fragment.
    this.target = null;

    target.leaderIcon = null;
    target.leaderTeamName = null;
    target.leaderRuns = null;
    target.leaderHits = null;
    target.leaderBases = null;
    target.otherRank = null;
    target.otherIcon = null;
    target.otherTeamName = null;
    target.otherRuns = null;
    target.otherHits = null;
    target.otherBases = null;
  }
}
