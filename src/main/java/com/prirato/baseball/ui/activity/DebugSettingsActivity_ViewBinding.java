/*
 * Binds every view field of the debug settings screen by id under a root view, after the base
 * binding has filled the toolbar and progress fields. Required lookups throw if the layout lacks
 * any of these ids, so the layout must contain all eight. unbind nulls this class's fields first
 * and then calls the base unbind, which clears the inherited ones.
 */
package com.prirato.baseball.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class DebugSettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DebugSettingsActivity target;

  @UiThread
  public DebugSettingsActivity_ViewBinding(DebugSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DebugSettingsActivity_ViewBinding(DebugSettingsActivity target, View source) {
    // The base constructor runs first and keeps its own reference to the same target, so both
    // references must be cleared for a full unbind.
    super(target, source);

    this.target = target;

    target.prodUrl = Utils.findRequiredViewAsType(source, R.id.prod_url, "field 'prodUrl'", TextView.class);
    target.devUrl = Utils.findRequiredViewAsType(source, R.id.dev_url, "field 'devUrl'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.radioDev = Utils.findRequiredViewAsType(source, R.id.radio_dev, "field 'radioDev'", RadioButton.class);
    target.radioProd = Utils.findRequiredViewAsType(source, R.id.radio_prod, "field 'radioProd'", RadioButton.class);
    target.radioOther = Utils.findRequiredViewAsType(source, R.id.radio_other, "field 'radioOther'", RadioButton.class);
    target.otherUrl = Utils.findRequiredViewAsType(source, R.id.other_url, "field 'otherUrl'", EditText.class);
  }

  @Override
  public void unbind() {
    DebugSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prodUrl = null;
    target.devUrl = null;
    target.btnCancel = null;
    target.btnSave = null;
    target.radioDev = null;
    target.radioProd = null;
    target.radioOther = null;
    target.otherUrl = null;

    // Without this call the inherited toolbar and progress fields would stay bound.
    super.unbind();
  }
}
