/*
 * Binds StartActivity's containers, pager and dot indicators to views under a root view, and
 * connects the dot, login and sign-up buttons to their handlers. The constructor looks up each
 * required view, assigns fields where the activity declares one and attaches click listeners. It
 * keeps references to every clicked view so that unbind can remove those listeners. The superclass
 * binding is set up first and torn down last, around this class's own fields.
 */
package com.prirato.baseball.ui.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class StartActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null only while bound; it is cleared at the start of unbind so that a repeat call can be
   * detected.
   */
  private StartActivity target;

  private View btn0View;

  private View btn1View;

  private View btn2View;

  private View btn3View;

  private View btn4View;

  private View btn5View;

  /**
   * The login and sign-up buttons have no field on the activity; these references exist only so
   * unbind can detach their listeners.
   */
  private View startLoginView;

  private View startSignUpView;

  @UiThread
  public StartActivity_ViewBinding(StartActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartActivity_ViewBinding(final StartActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The containers and pager only receive field assignments; they get no listener and need no
    // view reference of their own.
    target.splashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'splashContainer'", LinearLayout.class);
    target.startContainer = Utils.findRequiredViewAsType(source, R.id.start_container, "field 'startContainer'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.onboard_btn_0, "field 'btn0' and method 'onBtn0Click'");
    target.btn0 = Utils.castView(view, R.id.onboard_btn_0, "field 'btn0'", ImageView.class);
    btn0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn0Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboard_btn_1, "field 'btn1' and method 'onBtn1Click'");
    target.btn1 = Utils.castView(view, R.id.onboard_btn_1, "field 'btn1'", ImageView.class);
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboard_btn_2, "field 'btn2' and method 'onBtn2Click'");
    target.btn2 = Utils.castView(view, R.id.onboard_btn_2, "field 'btn2'", ImageView.class);
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboard_btn_3, "field 'btn3' and method 'onBtn3Click'");
    target.btn3 = Utils.castView(view, R.id.onboard_btn_3, "field 'btn3'", ImageView.class);
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboard_btn_4, "field 'btn4' and method 'onBtn4Click'");
    target.btn4 = Utils.castView(view, R.id.onboard_btn_4, "field 'btn4'", ImageView.class);
    btn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboard_btn_5, "field 'btn5' and method 'onBtn5Click'");
    target.btn5 = Utils.castView(view, R.id.onboard_btn_5, "field 'btn5'", ImageView.class);
    btn5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtn5Click();
      }
    });
    // This is looked up only for its click handler, so the view is never cast or assigned to the
    // activity.
    view = Utils.findRequiredView(source, R.id.start_btn_login, "method 'onLoginClick'");
    startLoginView = view;
    // The listener calls the captured final target directly, which keeps the activity referenced
    // until unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_btn_sign_up, "method 'onSignUpClick'");
    startSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClick();
      }
    });
  }

  @Override
  public void unbind() {
    StartActivity target = this.target;
    // A second unbind throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashContainer = null;
    target.startContainer = null;
    target.viewPager = null;
    target.btn0 = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;

    // Each remembered view has its listener removed before the reference is dropped, so no click
    // can reach an unbound activity.
    btn0View.setOnClickListener(null);
    btn0View = null;
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
    btn4View.setOnClickListener(null);
    btn4View = null;
    btn5View.setOnClickListener(null);
    btn5View = null;
    startLoginView.setOnClickListener(null);
    startLoginView = null;
    startSignUpView.setOnClickListener(null);
    startSignUpView = null;

    // The superclass unbind comes last, after everything this subclass set up.
    super.unbind();
  }
}
