/*
 * Links NavigationDrawerFragment's view fields to the views in an inflated drawer layout and
 * clears them again on unbind.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  @UiThread
  public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout change
    // fails here rather than at first use; the quoted text names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.nav_drawer_list, "field 'listView'", ListView.class);
    target.ack = Utils.findRequiredViewAsType(source, R.id.nav_drawer_acknowledgements, "field 'ack'", TextView.class);
    target.build = Utils.findRequiredViewAsType(source, R.id.nav_drawer_build, "field 'build'", TextView.class);
    target.devToggleContainer = Utils.findRequiredViewAsType(source, R.id.dev_toggle_container, "field 'devToggleContainer'", FrameLayout.class);
    target.devToggleSwitchContainer = Utils.findRequiredViewAsType(source, R.id.dev_toggle_switch_container, "field 'devToggleSwitchContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second unbind throws; the target is released before its fields are nulled, so this binding
    // keeps no reference to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.ack = null;
    target.build = null;
    target.devToggleContainer = null;
    target.devToggleSwitchContainer = null;
  }
}
