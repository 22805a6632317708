/*
 * Binds the five view fields of PracticeListFragment from the inflated layout by id and clears
 * them on unbind. ButterKnife.bind in the fragment's onCreateView creates this binding.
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

public class PracticeListFragment_ViewBinding implements Unbinder {
  private PracticeListFragment target;

  @UiThread
  public PracticeListFragment_ViewBinding(PracticeListFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws here, with the quoted field name in the
    // message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.practicelist_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.practicelist_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.practicelist_empty, "field 'emptyView'", LinearLayout.class);
    target.bufferLeft = Utils.findRequiredView(source, R.id.one_item_buffer_left, "field 'bufferLeft'");
    target.bufferRight = Utils.findRequiredView(source, R.id.one_item_buffer_right, "field 'bufferRight'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PracticeListFragment target = this.target;
    // target is set to null after the first unbind, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.bufferLeft = null;
    target.bufferRight = null;
  }
}
