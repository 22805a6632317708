/*
 * Links NotificationSettingsFragment's notificationTypeList field to its view in the inflated
 * layout and clears it on unbind.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class NotificationSettingsFragment_ViewBinding implements Unbinder {
  private NotificationSettingsFragment target;

  @UiThread
  public NotificationSettingsFragment_ViewBinding(NotificationSettingsFragment target,
      View source) {
    this.target = target;

    // Throws if the layout has no view with this id, or if that view is not a ListView.
    target.notificationTypeList = Utils.findRequiredViewAsType(source, R.id.notification_type_list, "field 'notificationTypeList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationSettingsFragment target = this.target;
    // Unbinding twice throws; the target is released before its field is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notificationTypeList = null;
  }
}
