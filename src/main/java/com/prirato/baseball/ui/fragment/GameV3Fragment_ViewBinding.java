/*
 * Binds the views of a game screen's inflated layout to fields of a GameV3Fragment and later
 * clears them through ButterKnife's Unbinder contract. The constructor looks up each view by
 * resource id in the source view and assigns it to the matching fragment field. unbind() then
 * nulls those same fields and the stored target, so the order is one construction followed by at
 * most one unbind.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;
import com.prirato.baseball.widget.AdView;
import com.prirato.baseball.widget.CircleImageView;

public class GameV3Fragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind(), and a null value here is what marks the
   * bindings as already cleared.
   */
  private GameV3Fragment target;

  /**
   * Annotated to run on the UI thread, since it reads from the view hierarchy and writes view
   * fields that the fragment uses there.
   */
  @UiThread
  public GameV3Fragment_ViewBinding(GameV3Fragment target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the id under source and casts the result to the given class.
    // A missing id or a view of another class fails with an exception quoted with the field
    // string, so the layout must contain every id below with a matching type.
    target.boxscoreContent = Utils.findRequiredViewAsType(source, R.id.content_boxscore, "field 'boxscoreContent'", FrameLayout.class);
    target.picksContent = Utils.findRequiredViewAsType(source, R.id.content_picks, "field 'picksContent'", FrameLayout.class);
    target.fieldContainer = Utils.findRequiredViewAsType(source, R.id.game_field_container, "field 'fieldContainer'", FrameLayout.class);
    target.fieldBgImg = Utils.findRequiredViewAsType(source, R.id.game_field_bg, "field 'fieldBgImg'", ImageView.class);
    target.baserunnerContainer = Utils.findRequiredViewAsType(source, R.id.game_baserunner_container, "field 'baserunnerContainer'", FrameLayout.class);
    target.pickOutcomeView = Utils.findRequiredViewAsType(source, R.id.game_tv_outcome, "field 'pickOutcomeView'", TextView.class);
    target.pickOutcomeDetailView = Utils.findRequiredViewAsType(source, R.id.game_tv_outcome_detail, "field 'pickOutcomeDetailView'", TextView.class);
    // Four ball, three strike and three out indicators are bound as separate ImageViews rather
    // than as a list, so a count change means editing both this constructor and unbind().
    target.ball1 = Utils.findRequiredViewAsType(source, R.id.game_ball_1, "field 'ball1'", ImageView.class);
    target.ball2 = Utils.findRequiredViewAsType(source, R.id.game_ball_2, "field 'ball2'", ImageView.class);
    target.ball3 = Utils.findRequiredViewAsType(source, R.id.game_ball_3, "field 'ball3'", ImageView.class);
    target.ball4 = Utils.findRequiredViewAsType(source, R.id.game_ball_4, "field 'ball4'", ImageView.class);
    target.strike1 = Utils.findRequiredViewAsType(source, R.id.game_strike_1, "field 'strike1'", ImageView.class);
    target.strike2 = Utils.findRequiredViewAsType(source, R.id.game_strike_2, "field 'strike2'", ImageView.class);
    target.strike3 = Utils.findRequiredViewAsType(source, R.id.game_strike_3, "field 'strike3'", ImageView.class);
    target.out1 = Utils.findRequiredViewAsType(source, R.id.game_out_1, "field 'out1'", ImageView.class);
    target.out2 = Utils.findRequiredViewAsType(source, R.id.game_out_2, "field 'out2'", ImageView.class);
    target.out3 = Utils.findRequiredViewAsType(source, R.id.game_out_3, "field 'out3'", ImageView.class);
    target.noPicksMadeYetView = Utils.findRequiredViewAsType(source, R.id.game_tv_no_picks_made, "field 'noPicksMadeYetView'", TextView.class);
    target.batterPitcherContainer = Utils.findRequiredViewAsType(source, R.id.game_batter_pitcher_stats_container, "field 'batterPitcherContainer'", LinearLayout.class);
    target.batterName = Utils.findRequiredViewAsType(source, R.id.game_batterName, "field 'batterName'", TextView.class);
    target.batterLR = Utils.findRequiredViewAsType(source, R.id.game_batterLR, "field 'batterLR'", TextView.class);
    target.batterAvg = Utils.findRequiredViewAsType(source, R.id.game_batterAvg, "field 'batterAvg'", TextView.class);
    // The view at this id must itself be a CircleImageView, not merely an ImageView, or the typed
    // lookup fails.
    target.batterIcon = Utils.findRequiredViewAsType(source, R.id.game_batterIcon, "field 'batterIcon'", CircleImageView.class);
    target.pitcherName = Utils.findRequiredViewAsType(source, R.id.game_pitcherName, "field 'pitcherName'", TextView.class);
    target.pitcherLR = Utils.findRequiredViewAsType(source, R.id.game_pitcherLR, "field 'pitcherLR'", TextView.class);
    target.pitcherEra = Utils.findRequiredViewAsType(source, R.id.game_pitcherEra, "field 'pitcherEra'", TextView.class);
    target.pitcherIcon = Utils.findRequiredViewAsType(source, R.id.game_pitcherIcon, "field 'pitcherIcon'", CircleImageView.class);
    target.pickRecyclerView = Utils.findRequiredViewAsType(source, R.id.game_pick_recycler_view, "field 'pickRecyclerView'", RecyclerView.class);
    target.firstPickContainer = Utils.findRequiredViewAsType(source, R.id.game_make_first_pick_container, "field 'firstPickContainer'", LinearLayout.class);
    target.btnFirstPick = Utils.findRequiredViewAsType(source, R.id.game_btn_first_pick, "field 'btnFirstPick'", ImageView.class);
    // The ad widget is bound like every other view, so the layout cannot omit it even where no ad
    // is meant to show.
    target.inGameAd = Utils.findRequiredViewAsType(source, R.id.ingame_ad_view, "field 'inGameAd'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameV3Fragment target = this.target;
    // A second call throws here, so unbind() is one-shot. The local copy lets the field be nulled
    // first while the fields below are still cleared through the copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the views, so after this the fragment's view fields read as null
    // and must not be touched until a new binding exists.
    target.boxscoreContent = null;
    target.picksContent = null;
    target.fieldContainer = null;
    target.fieldBgImg = null;
    target.baserunnerContainer = null;
    target.pickOutcomeView = null;
    target.pickOutcomeDetailView = null;
    target.ball1 = null;
    target.ball2 = null;
    target.ball3 = null;
    target.ball4 = null;
    target.strike1 = null;
    target.strike2 = null;
    target.strike3 = null;
    target.out1 = null;
    target.out2 = null;
    target.out3 = null;
    target.noPicksMadeYetView = null;
    target.batterPitcherContainer = null;
    target.batterName = null;
    target.batterLR = null;
    target.batterAvg = null;
    target.batterIcon = null;
    target.pitcherName = null;
    target.pitcherLR = null;
    target.pitcherEra = null;
    target.pitcherIcon = null;
    target.pickRecyclerView = null;
    target.firstPickContainer = null;
    target.btnFirstPick = null;
    // This list must mirror the constructor's assignments one for one, and a field bound there but
    // not cleared here keeps its view alive.
    target.inGameAd = null;
  }
}
