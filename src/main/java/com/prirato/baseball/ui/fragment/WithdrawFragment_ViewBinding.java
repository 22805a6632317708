/*
 * Connects a WithdrawFragment to its three views. The constructor looks each one up by id and
 * fails if a view is missing or of another type, and unbind nulls the fields again.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class WithdrawFragment_ViewBinding implements Unbinder {
  private WithdrawFragment target;

  @UiThread
  public WithdrawFragment_ViewBinding(WithdrawFragment target, View source) {
    this.target = target;

    target.balanceView = Utils.findRequiredViewAsType(source, R.id.withdraw_balance, "field 'balanceView'", TextView.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.withdraw_amount, "field 'amountView'", EditText.class);
    target.btnWithdraw = Utils.findRequiredViewAsType(source, R.id.withdraw_btn, "field 'btnWithdraw'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawFragment target = this.target;
    // Calling unbind twice fails here, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.balanceView = null;
    target.amountView = null;
    target.btnWithdraw = null;
  }
}
