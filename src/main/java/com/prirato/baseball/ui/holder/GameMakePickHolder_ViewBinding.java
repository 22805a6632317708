/*
 * Binds GameMakePickHolder's button and title by view id from the given view and clears both
 * fields again on unbind. Each lookup goes through Utils.findRequiredViewAsType, which fails when
 * the id is missing or the view has the wrong type.
 */
package com.prirato.baseball.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class GameMakePickHolder_ViewBinding implements Unbinder {
  private GameMakePickHolder target;

  @UiThread
  public GameMakePickHolder_ViewBinding(GameMakePickHolder target, View source) {
    this.target = target;

    target.btnAction = Utils.findRequiredViewAsType(source, R.id.footer_btn, "field 'btnAction'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.footer_text, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameMakePickHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAction = null;
    target.title = null;
  }
}
