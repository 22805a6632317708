/*
 * Fills the fragment's two annotated view fields from the inflated layout and sets them back to
 * null on unbind.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class JoinChallengeFragment_ViewBinding implements Unbinder {
  private JoinChallengeFragment target;

  @UiThread
  public JoinChallengeFragment_ViewBinding(JoinChallengeFragment target, View source) {
    this.target = target;

    // If the view is missing or has another type, findRequiredViewAsType throws, naming the field
    // in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.join_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.btnPlayGame = Utils.findRequiredViewAsType(source, R.id.btn_play_game, "field 'btnPlayGame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinChallengeFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnPlayGame = null;
  }
}
