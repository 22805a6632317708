/*
 * Assigns seven of OnDeckFragment's view fields from the inflated root by id, casting where a
 * concrete type is declared, and clears them all in unbind. The fields become usable after
 * construction and must not be used after unbind. Because ButterKnife's required lookups fail when
 * an id is missing from the layout, the layout must contain all seven views; applyAllSwitch is not
 * among them.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class OnDeckFragment_ViewBinding implements Unbinder {
  private OnDeckFragment target;

  @UiThread
  public OnDeckFragment_ViewBinding(OnDeckFragment target, View source) {
    this.target = target;

    target.applyAllContainer = Utils.findRequiredViewAsType(source, R.id.on_deck_apply_all_container, "field 'applyAllContainer'", FrameLayout.class);
    target.switchContainer = Utils.findRequiredViewAsType(source, R.id.on_deck_apply_all_switch_container, "field 'switchContainer'", LinearLayout.class);
    target.dateDisplay = Utils.findRequiredViewAsType(source, R.id.ondeck_datedisplay, "field 'dateDisplay'", TextView.class);
    target.onDeckListView = Utils.findRequiredViewAsType(source, R.id.ondeck_listview, "field 'onDeckListView'", ListView.class);
    // Both countdown fields are declared as plain View, so no cast is made.
    target.rapidFirePickCountdownContainer = Utils.findRequiredView(source, R.id.rapid_fire_pick_timer_container, "field 'rapidFirePickCountdownContainer'");
    target.rapidFirePickCountdown = Utils.findRequiredView(source, R.id.rapid_fire_pick_timer, "field 'rapidFirePickCountdown'");
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ondeck_empty, "field 'emptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnDeckFragment target = this.target;
    // Calling unbind a second time throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.applyAllContainer = null;
    target.switchContainer = null;
    target.dateDisplay = null;
    target.onDeckListView = null;
    target.rapidFirePickCountdownContainer = null;
    target.rapidFirePickCountdown = null;
    target.emptyView = null;
  }
}
