/*
 * Wires LoginFragment's views from an inflated layout with Butterknife helpers. The constructor
 * looks up each required view by id and stores it in the fragment's field. It attaches debounced
 * click listeners that call the fragment's handler methods. Clickable views are also kept in this
 * object's own fields so that unbind can detach their listeners later. unbind may be called at
 * most once after construction; it nulls the fragment's view fields, removes all eight listeners
 * and drops the references.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private LoginFragment target;

  /**
   * Views that got a click listener, kept only so unbind can remove those listeners; the Facebook
   * sign-in view has no matching fragment field, so this is its sole reference.
   */
  private View togglePwdIconView;
  private View forgotPwdView;
  private View magicLinkView;
  private View continueView;
  private View guestView;
  private View privacyPolicyView;
  private View termsOfServiceView;
  private View fbSignInView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field when the id is missing from the
    // layout or the view has a different type, so the layout must contain every one of these ids.
    target.fbLabel = Utils.findRequiredViewAsType(source, R.id.btn_fb_label, "field 'fbLabel'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'emailView'", EditText.class);
    target.pwdView = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'pwdView'", EditText.class);
    target.promoCodeView = Utils.findRequiredViewAsType(source, R.id.login_promocode, "field 'promoCodeView'", EditText.class);
    // Clickable views are found once as a plain View and then cast for the field, so the same
    // instance serves both the fragment field and the listener.
    view = Utils.findRequiredView(source, R.id.toggle_pwd_icon, "field 'togglePwdIcon' and method 'onTogglePwdClick'");
    target.togglePwdIcon = Utils.castView(view, R.id.toggle_pwd_icon, "field 'togglePwdIcon'", ImageView.class);
    togglePwdIconView = view;
    // The debouncing listener ignores a click that follows too closely after a previous one, so a
    // quick double tap does not run a handler such as onContinueClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTogglePwdClick();
      }
    });
    target.pwdMagicContainer = Utils.findRequiredViewAsType(source, R.id.pwd_magic_container, "field 'pwdMagicContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.login_forgot_pwd, "field 'forgotPwd' and method 'onForgotPwdClick'");
    target.forgotPwd = Utils.castView(view, R.id.login_forgot_pwd, "field 'forgotPwd'", TextView.class);
    forgotPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPwdClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_magic_link, "field 'magicLink' and method 'onMagicLinkClick'");
    target.magicLink = Utils.castView(view, R.id.login_magic_link, "field 'magicLink'", TextView.class);
    magicLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMagicLinkClick();
      }
    });
    target.orGuestLabel = Utils.findRequiredViewAsType(source, R.id.login_or_guest_label, "field 'orGuestLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_btn_continue, "field 'continueLabel' and method 'onContinueClick'");
    target.continueLabel = Utils.castView(view, R.id.login_btn_continue, "field 'continueLabel'", TextView.class);
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn_guest, "field 'btnGuest' and method 'onGuestClick'");
    target.btnGuest = Utils.castView(view, R.id.login_btn_guest, "field 'btnGuest'", TextView.class);
    guestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuestClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_privacy_policy, "field 'privacyPolicy' and method 'onPrivacyPolicyClick'");
    target.privacyPolicy = Utils.castView(view, R.id.login_privacy_policy, "field 'privacyPolicy'", TextView.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_terms_of_service, "field 'termsOfService' and method 'onTermsOfServiceClick'");
    target.termsOfService = Utils.castView(view, R.id.login_terms_of_service, "field 'termsOfService'", TextView.class);
    termsOfServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsOfServiceClick();
      }
    });
    target.termsText = Utils.findRequiredViewAsType(source, R.id.login_terms_text, "field 'termsText'", TextView.class);
    target.doubleTapMask = Utils.findRequiredViewAsType(source, R.id.double_tab_prevent_mask, "field 'doubleTapMask'", FrameLayout.class);
    // Only a click handler is bound here; the fragment holds no field for this button, so
    // fbSignInView is what unbind uses to clear its listener.
    view = Utils.findRequiredView(source, R.id.login_btn_facebook_sign_in, "method 'onFbLoginClick'");
    fbSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops it from holding views after its view hierarchy is gone.
    target.fbLabel = null;
    target.emailView = null;
    target.pwdView = null;
    target.promoCodeView = null;
    target.togglePwdIcon = null;
    target.pwdMagicContainer = null;
    target.forgotPwd = null;
    target.magicLink = null;
    target.orGuestLabel = null;
    target.continueLabel = null;
    target.btnGuest = null;
    target.privacyPolicy = null;
    target.termsOfService = null;
    target.termsText = null;
    target.doubleTapMask = null;

    // The anonymous listeners capture target, so leaving them attached would keep the fragment
    // reachable from these views; each listener is removed before its reference is dropped.
    togglePwdIconView.setOnClickListener(null);
    togglePwdIconView = null;
    forgotPwdView.setOnClickListener(null);
    forgotPwdView = null;
    magicLinkView.setOnClickListener(null);
    magicLinkView = null;
    continueView.setOnClickListener(null);
    continueView = null;
    guestView.setOnClickListener(null);
    guestView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    termsOfServiceView.setOnClickListener(null);
    termsOfServiceView = null;
    fbSignInView.setOnClickListener(null);
    fbSignInView = null;
  }
}
