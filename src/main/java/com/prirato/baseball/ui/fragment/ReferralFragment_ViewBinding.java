/*
 * Binds a ReferralFragment's views to its fields and sends clicks on the share button to its
 * onShareClick. The constructor finds each required view in the given root view and keeps the
 * share button's view in btnShareView so that unbind can later clear its listener. unbind nulls
 * the fields. A second call to unbind throws IllegalStateException, because target is already
 * cleared.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class ReferralFragment_ViewBinding implements Unbinder {
  private ReferralFragment target;

  private View btnShareView;

  @UiThread
  public ReferralFragment_ViewBinding(final ReferralFragment target, View source) {
    this.target = target;

    View view;
    target.referralLinkKey = Utils.findRequiredViewAsType(source, R.id.referral_link_key, "field 'referralLinkKey'", TextView.class);
    // One lookup serves both the field and the click handler, so the error description names both.
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onShareClick'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", FrameLayout.class);
    btnShareView = view;
    // Butterknife's DebouncingOnClickListener ignores further clicks until it re-enables itself,
    // so quick repeated taps reach onShareClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.referralLinkKey = null;
    target.btnShare = null;

    // The anonymous listener captures the fragment, so removing it stops the view from holding on
    // to the fragment.
    btnShareView.setOnClickListener(null);
    btnShareView = null;
  }
}
