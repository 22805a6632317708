/*
 * Fills each view field of an OpenChallengeCardAdapter.ViewHolder from its item view, and later
 * clears those fields again. The constructor looks up every id with Utils.findRequiredViewAsType,
 * which fails with the quoted field description if a view is missing or has the wrong type. unbind
 * nulls the fields and can succeed only once, because it also clears the stored target.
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

public class OpenChallengeCardAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OpenChallengeCardAdapter.ViewHolder target;

  @UiThread
  public OpenChallengeCardAdapter$ViewHolder_ViewBinding(OpenChallengeCardAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.card = Utils.findRequiredViewAsType(source, R.id.openchallenge_card, "field 'card'", CardView.class);
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.challenge_bg_img, "field 'bgImage'", ImageView.class);
    target.playerInningContainer = Utils.findRequiredViewAsType(source, R.id.challenge_player_inning_container, "field 'playerInningContainer'", FrameLayout.class);
    target.playerInning = Utils.findRequiredViewAsType(source, R.id.challenge_player_inning, "field 'playerInning'", TextView.class);
    target.rank = Utils.findRequiredViewAsType(source, R.id.challenge_rank, "field 'rank'", TextView.class);
    target.entryFee = Utils.findRequiredViewAsType(source, R.id.challenge_entry_fee, "field 'entryFee'", TextView.class);
    target.sport = Utils.findRequiredViewAsType(source, R.id.challenge_sport, "field 'sport'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.challenge_detail, "field 'detail'", TextView.class);
    target.challengeNum = Utils.findRequiredViewAsType(source, R.id.challenge_number, "field 'challengeNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenChallengeCardAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so even a repeated call cannot reach the holder
    // again.
    this.target = null;

    target.card = null;
    target.bgImage = null;
    target.playerInningContainer = null;
    target.playerInning = null;
    target.rank = null;
    target.entryFee = null;
    target.sport = null;
    target.detail = null;
    target.challengeNum = null;
  }
}
