/*
 * Binds the challenge list's swipe container, recycler view and empty view into the fragment, and
 * nulls them on unbind. These three are its only bound views. The fragment attaches the adapter
 * and listeners itself after binding. A second unbind throws.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class ChallengeListFragment_ViewBinding implements Unbinder {
  private ChallengeListFragment target;

  @UiThread
  public ChallengeListFragment_ViewBinding(ChallengeListFragment target, View source) {
    this.target = target;

    // Required lookups: a layout without any of these ids fails at bind time.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.challengelist_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.challengelist_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.challengelist_empty, "field 'emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChallengeListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding no longer holds the fragment.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
