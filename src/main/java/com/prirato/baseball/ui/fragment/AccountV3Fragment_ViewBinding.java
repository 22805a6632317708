/*
 * Connects an AccountV3Fragment to the views of its inflated layout and later removes that link.
 * The constructor looks up each required view by id and stores it in the fragment's field. For the
 * six clickable views it also sets a listener that calls the matching fragment method, and keeps
 * each of those views in its own field. unbind, reached through the Unbinder that
 * AccountV3Fragment stores, nulls every fragment field and removes the six listeners; it may run
 * only once.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirato.baseball.R;
import com.prirato.baseball.widget.CircleImageView;

public class AccountV3Fragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null value here means the bindings were already released.
   */
  private AccountV3Fragment target;

  /**
   * Clickable views kept only so that unbind can remove their listeners.
   */
  private View view2131296442;
  private View view2131296290;
  private View view2131296303;
  private View view2131296264;
  private View view2131296273;
  private View view2131296304;
  /**
   * Runs on the UI thread. It fails when any required view is missing or of the wrong type, and
   * the quoted field description appears in the error message.
   */
  @UiThread
  public AccountV3Fragment_ViewBinding(final AccountV3Fragment target, View source) {
    this.target = target;

    View view;
    target.header = Utils.findRequiredViewAsType(source, R.id.account_header, "field 'header'", FrameLayout.class);
    target.headerBg = Utils.findRequiredViewAsType(source, R.id.account_header_bg, "field 'headerBg'", ImageView.class);
    target.headerPlayerIcon = Utils.findRequiredViewAsType(source, R.id.account_header_player_icon, "field 'headerPlayerIcon'", CircleImageView.class);
    target.headerTeamName = Utils.findRequiredViewAsType(source, R.id.account_header_teamname, "field 'headerTeamName'", TextView.class);
    target.headerFullName = Utils.findRequiredViewAsType(source, R.id.account_header_fullname, "field 'headerFullName'", TextView.class);
    target.accountBalanceContainer = Utils.findRequiredViewAsType(source, R.id.account_account_balance_container, "field 'accountBalanceContainer'", LinearLayout.class);
    target.accountBalance = Utils.findRequiredViewAsType(source, R.id.account_account_balance, "field 'accountBalance'", TextView.class);
    target.accountBalanceExplain = Utils.findRequiredViewAsType(source, R.id.account_balance_explain, "field 'accountBalanceExplain'", TextView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // A view that is both a field and a click target is found once, then cast for the field and
    // given its listener.
    view = Utils.findRequiredView(source, R.id.confirm_email_btn, "field 'btnConfirmEmail' and method 'onConfirmEmailClicked'");
    target.btnConfirmEmail = Utils.castView(view, R.id.confirm_email_btn, "field 'btnConfirmEmail'", TextView.class);
    view2131296442 = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, before the
    // main thread has run the reset it posts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmEmailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_privacy_policy, "field 'privacyView' and method 'onPrivacyClicked'");
    target.privacyView = Utils.castView(view, R.id.account_privacy_policy, "field 'privacyView'", TextView.class);
    view2131296290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_terms_of_service, "field 'termsView' and method 'onTermsOfServiceClicked'");
    target.termsView = Utils.castView(view, R.id.account_terms_of_service, "field 'termsView'", TextView.class);
    view2131296303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsOfServiceClicked();
      }
    });
    // These buttons have no field in the fragment, so the view is kept here only for unbinding.
    view = Utils.findRequiredView(source, R.id.account_add_btn, "method 'onAddCreditClicked'");
    view2131296264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCreditClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_btn_trans_history, "method 'onTransactionHistoryClicked'");
    view2131296273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTransactionHistoryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_withdrawal_btn, "method 'onWithdrawalClicked'");
    view2131296304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWithdrawalClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountV3Fragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields lets the destroyed views be collected while the fragment instance
    // lives on.
    target.header = null;
    target.headerBg = null;
    target.headerPlayerIcon = null;
    target.headerTeamName = null;
    target.headerFullName = null;
    target.accountBalanceContainer = null;
    target.accountBalance = null;
    target.accountBalanceExplain = null;
    target.tabs = null;
    target.viewPager = null;
    target.btnConfirmEmail = null;
    target.privacyView = null;
    target.termsView = null;

    // Removing the listeners drops the views' references back to the fragment.
    view2131296442.setOnClickListener(null);
    view2131296442 = null;
    view2131296290.setOnClickListener(null);
    view2131296290 = null;
    view2131296303.setOnClickListener(null);
    view2131296303 = null;
    view2131296264.setOnClickListener(null);
    view2131296264 = null;
    view2131296273.setOnClickListener(null);
    view2131296273 = null;
    view2131296304.setOnClickListener(null);
    view2131296304 = null;
  }
}
