/*
 * Binds each of GamePickHolder's fifteen view fields by id from the given view and clears them all
 * on unbind. Every lookup goes through Utils.findRequiredViewAsType, which fails when an id is
 * missing from the layout or the view has the wrong type, so the layout must provide all fifteen.
 * The static active pick id is not a view field and is left untouched here.
 */
package com.prirato.baseball.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class GamePickHolder_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind; its null state is how a repeated unbind is
   * detected.
   */
  private GamePickHolder target;

  @UiThread
  public GamePickHolder_ViewBinding(GamePickHolder target, View source) {
    this.target = target;

    // Lookups run in field order, and the first missing or mistyped view stops the binding with an
    // error.
    target.pickContainer = Utils.findRequiredViewAsType(source, R.id.pick_container, "field 'pickContainer'", FrameLayout.class);
    target.pickAtBatIndicator = Utils.findRequiredViewAsType(source, R.id.pick_at_bat_indicator, "field 'pickAtBatIndicator'", FrameLayout.class);
    target.cancelIcon = Utils.findRequiredViewAsType(source, R.id.pick_cancel_img, "field 'cancelIcon'", ImageView.class);
    target.reprocessedIcon = Utils.findRequiredViewAsType(source, R.id.pick_reprocessed_img, "field 'reprocessedIcon'", ImageView.class);
    target.outcomeIcon = Utils.findRequiredViewAsType(source, R.id.pick_outcomeIcon, "field 'outcomeIcon'", ImageView.class);
    target.outsIcon = Utils.findRequiredViewAsType(source, R.id.pick_outs_img, "field 'outsIcon'", ImageView.class);
    target.vGameInning = Utils.findRequiredViewAsType(source, R.id.pick_vgame_inning, "field 'vGameInning'", TextView.class);
    target.pitchDetail = Utils.findRequiredViewAsType(source, R.id.pitch_detail, "field 'pitchDetail'", TextView.class);
    target.pitchOutcome = Utils.findRequiredViewAsType(source, R.id.pitch_outcome, "field 'pitchOutcome'", TextView.class);
    target.playerName = Utils.findRequiredViewAsType(source, R.id.pick_playerName, "field 'playerName'", TextView.class);
    target.realGameAwayTeam = Utils.findRequiredViewAsType(source, R.id.pick_realgame_away_team, "field 'realGameAwayTeam'", TextView.class);
    target.realGameHomeTeam = Utils.findRequiredViewAsType(source, R.id.pick_realgame_home_team, "field 'realGameHomeTeam'", TextView.class);
    target.realGameAwayScore = Utils.findRequiredViewAsType(source, R.id.pick_realgame_away_score, "field 'realGameAwayScore'", TextView.class);
    target.realGameHomeScore = Utils.findRequiredViewAsType(source, R.id.pick_realgame_home_score, "field 'realGameHomeScore'", TextView.class);
    target.realGameInning = Utils.findRequiredViewAsType(source, R.id.pick_realgame_inning, "field 'realGameInning'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GamePickHolder target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the fields are cleared, so the guard above already holds once
    // clearing begins.
    this.target = null;

    // Nulling the fields lets the views be released; the holder must not bind a pick after this,
    // since every field it uses is null.
    target.pickContainer = null;
    target.pickAtBatIndicator = null;
    target.cancelIcon = null;
    target.reprocessedIcon = null;
    target.outcomeIcon = null;
    target.outsIcon = null;
    target.vGameInning = null;
    target.pitchDetail = null;
    target.pitchOutcome = null;
    target.playerName = null;
    target.realGameAwayTeam = null;
    target.realGameHomeTeam = null;
    target.realGameAwayScore = null;
    target.realGameHomeScore = null;
    target.realGameInning = null;
  }
}
