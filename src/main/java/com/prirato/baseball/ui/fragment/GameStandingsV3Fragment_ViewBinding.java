/*
 * Fills the four view fields of GameStandingsV3Fragment from the inflated root by ID when
 * constructed, and sets them back to null in unbind. Each lookup requires the view to exist with
 * the given type. unbind works once, because it clears the target reference and throws on a second
 * call.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class GameStandingsV3Fragment_ViewBinding implements Unbinder {
  private GameStandingsV3Fragment target;

  @UiThread
  public GameStandingsV3Fragment_ViewBinding(GameStandingsV3Fragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.standings_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.standings_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.btnReviewGame = Utils.findRequiredViewAsType(source, R.id.btn_review_game, "field 'btnReviewGame'", FrameLayout.class);
    target.btnPlayAgain = Utils.findRequiredViewAsType(source, R.id.btn_play_again, "field 'btnPlayAgain'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameStandingsV3Fragment target = this.target;
    // A second unbind finds target null and throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.btnReviewGame = null;
    target.btnPlayAgain = null;
  }
}
