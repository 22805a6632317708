/*
 * Wires the base activity's progress frame and toolbar title and subtitle fields to views found by
 * id under a root view, which is the window's decor view by default. unbind clears them again and
 * throws if called a second time.
 */
package com.prirato.baseball.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Optional lookups leave the field null when the layout has no such id, so layouts without a
    // toolbar or progress frame still bind.
    target.priratoProgress = Utils.findOptionalViewAsType(source, R.id.prirato_progress, "field 'priratoProgress'", FrameLayout.class);
    target.toolbarSubtitle = Utils.findOptionalViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubtitle'", TextView.class);
    target.toolbarTitle = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priratoProgress = null;
    target.toolbarSubtitle = null;
    target.toolbarTitle = null;
  }
}
