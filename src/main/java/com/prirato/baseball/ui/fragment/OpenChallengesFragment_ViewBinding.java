/*
 * Binds the seven view fields of OpenChallengesFragment from the inflated layout by id, and clears
 * them again on unbind. ButterKnife.bind in the fragment's onCreateView creates this binding, and
 * the fragment keeps it as its unbinder.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class OpenChallengesFragment_ViewBinding implements Unbinder {
  private OpenChallengesFragment target;

  @UiThread
  public OpenChallengesFragment_ViewBinding(OpenChallengesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, and its message names the field given here.
    target.refreshLayoutList = Utils.findRequiredViewAsType(source, R.id.openchallenge_swipe_refresh_list, "field 'refreshLayoutList'", SwipeRefreshLayout.class);
    target.refreshLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.openchallenge_swipe_refresh_empty, "field 'refreshLayoutEmpty'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.openchallenge_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.noneAvailable = Utils.findRequiredViewAsType(source, R.id.openchallenge_none_available, "field 'noneAvailable'", TextView.class);
    target.playStoreMessage = Utils.findRequiredViewAsType(source, R.id.openchallenge_play_store_message, "field 'playStoreMessage'", TextView.class);
    target.bufferLeft = Utils.findRequiredView(source, R.id.one_item_buffer_left, "field 'bufferLeft'");
    target.bufferRight = Utils.findRequiredView(source, R.id.one_item_buffer_right, "field 'bufferRight'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenChallengesFragment target = this.target;
    // Because target is set to null below, a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null leaves the fragment holding no views from the layout that has
    // been torn down.
    target.refreshLayoutList = null;
    target.refreshLayoutEmpty = null;
    target.recyclerView = null;
    target.noneAvailable = null;
    target.playStoreMessage = null;
    target.bufferLeft = null;
    target.bufferRight = null;
  }
}
