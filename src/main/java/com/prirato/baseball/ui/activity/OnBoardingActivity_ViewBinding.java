/*
 * Wires OnBoardingActivity's fields and click handlers to views found under a root view, and
 * undoes all of it on unbind. The constructor looks up each required view, assigns it to the
 * activity's field and attaches a click listener that calls the matching handler. It keeps its own
 * references to the clicked views so that unbind can detach those listeners later. The superclass
 * binding runs first on construction and last on unbind.
 */
package com.prirato.baseball.ui.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class OnBoardingActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null while bound; unbind sets it to null and uses that null to reject a second call.
   */
  private OnBoardingActivity target;

  /**
   * Kept only so unbind can remove the listener from this view, separately from the activity's
   * field.
   */
  private View btn0View;

  private View btn1View;

  private View btn2View;

  private View btn3View;

  private View btn4View;

  private View btn5View;

  private View btnSkipView;

  @UiThread
  public OnBoardingActivity_ViewBinding(OnBoardingActivity target) {
    // With one argument, the window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnBoardingActivity_ViewBinding(final OnBoardingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Utils throws if the id is missing from the layout or the view is not the stated type; the
    // quoted string names the field in that error message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    // Each dot is looked up once, cast for the field, remembered for unbind and given a listener,
    // in that order.
    view = Utils.findRequiredView(source, R.id.onboard_btn_0, "field 'btn0' and method 'onBtn0Click'");
    target.btn0 = Utils.castView(view, R.id.onboard_btn_0, "field 'btn0'", ImageView.class);
    btn0View = view;
    // The debouncing listener drops rapid repeat taps. The anonymous class captures the final
    // target parameter, so the activity stays reachable through the view until unbind removes the
    // listener.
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
    // The Skip view is bound in the same way; its handler calls finish on the activity.
    view = Utils.findRequiredView(source, R.id.onboard_btn_skip, "field 'btnSkip' and method 'onSkipClick'");
    target.btnSkip = Utils.castView(view, R.id.onboard_btn_skip, "field 'btnSkip'", TextView.class);
    btnSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
  }

  @Override
  public void unbind() {
    OnBoardingActivity target = this.target;
    // Reading the field into a local and clearing it first means a second unbind always throws,
    // rather than nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.btn0 = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;
    target.btnSkip = null;

    // Removing each listener drops the listener's captured reference to the activity; the view
    // fields are then cleared as well.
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
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;

    // The superclass unbind runs last, after this class's own bindings are gone.
    super.unbind();
  }
}
