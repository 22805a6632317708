/*
 * Fills the view fields of a ChallengeListCardAdapter.ItemViewHolder from its inflated card layout
 * and clears them again on unbind. The constructor looks up each view by id and casts it to the
 * field's type. unbind nulls the same fields and drops the holder reference, so a binding can be
 * released only once.
 */
package com.prirato.baseball.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class ChallengeListCardAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; it is set to null by unbind to mark this binding as released.
   */
  private ChallengeListCardAdapter.ItemViewHolder target;

  @UiThread
  public ChallengeListCardAdapter$ItemViewHolder_ViewBinding(
      ChallengeListCardAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails when the id is absent from source or the view has
    // another type; the quoted field name appears in that error message.
    target.card = Utils.findRequiredViewAsType(source, R.id.challenge_card, "field 'card'", CardView.class);
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.challenge_bg_img, "field 'bgImage'", ImageView.class);
    target.playerInningContainer = Utils.findRequiredViewAsType(source, R.id.challenge_player_inning_container, "field 'playerInningContainer'", FrameLayout.class);
    target.playerInning = Utils.findRequiredViewAsType(source, R.id.challenge_player_inning, "field 'playerInning'", TextView.class);
    target.rank = Utils.findRequiredViewAsType(source, R.id.challenge_rank, "field 'rank'", TextView.class);
    target.entryFee = Utils.findRequiredViewAsType(source, R.id.challenge_entry_fee, "field 'entryFee'", TextView.class);
    target.sport = Utils.findRequiredViewAsType(source, R.id.challenge_sport, "field 'sport'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.challenge_detail, "field 'detail'", TextView.class);
    target.challengeNumber = Utils.findRequiredViewAsType(source, R.id.challenge_number, "field 'challengeNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChallengeListCardAdapter.ItemViewHolder target = this.target;
    // A second unbind call lands here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so a later call fails at the check above
    // instead of touching the holder again.
    this.target = null;

    target.card = null;
    target.bgImage = null;
    target.playerInningContainer = null;
    target.playerInning = null;
    target.rank = null;
    target.entryFee = null;
    target.sport = null;
    target.detail = null;
    target.challengeNumber = null;
  }
}
