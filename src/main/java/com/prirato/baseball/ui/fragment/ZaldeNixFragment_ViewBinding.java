/*
 * Finds the chat layout's message list, input field and send button in the given root view and
 * assigns them to the ZaldeNixFragment's fields. findRequiredViewAsType fails if a view is missing
 * or has the wrong type. unbind nulls those fields once the view is gone. Calling unbind a second
 * time throws IllegalStateException, because target is already null.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class ZaldeNixFragment_ViewBinding implements Unbinder {
  private ZaldeNixFragment target;

  @UiThread
  public ZaldeNixFragment_ViewBinding(ZaldeNixFragment target, View source) {
    this.target = target;

    target.zaldenixListView = Utils.findRequiredViewAsType(source, R.id.zaldenix_list_view, "field 'zaldenixListView'", ListView.class);
    target.msgView = Utils.findRequiredViewAsType(source, R.id.zaldenix_new_msg, "field 'msgView'", EditText.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.zaldenix_btn_send, "field 'btnSend'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZaldeNixFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail on the null check before it touches
    // the fields.
    this.target = null;

    target.zaldenixListView = null;
    target.msgView = null;
    target.btnSend = null;
  }
}
