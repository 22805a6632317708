/*
 * Binds the deposit form, the identity verification fields, the location views and the confirm
 * button into `DepositFragment`, and wires two clicks. The confirm button calls
 * `onBtnConfirmClick`, and the date-of-birth container calls `onDobClicked`. Both use
 * ButterKnife's `DebouncingOnClickListener`, which drops a repeated click that arrives before the
 * previous one's handling has been reset, so a fast double tap triggers the method once. The two
 * clicked views are kept in fields so that `unbind` can detach their listeners. `unbind` then
 * nulls every bound field, and a second call throws.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class DepositFragment_ViewBinding implements Unbinder {
  private DepositFragment target;

  /**
   * Confirm button, kept only so `unbind` can remove its click listener.
   */
  private View view2131296390;

  /**
   * Date-of-birth container, kept only so `unbind` can remove its click listener.
   */
  private View view2131296854;

  @UiThread
  public DepositFragment_ViewBinding(final DepositFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a lookup and a click listener.
    View view;
    target.depositSpinner = Utils.findRequiredViewAsType(source, R.id.deposit_amt_spinner, "field 'depositSpinner'", Spinner.class);
    target.promoCodeView = Utils.findRequiredViewAsType(source, R.id.deposit_promo_code, "field 'promoCodeView'", EditText.class);
    target.idContainer = Utils.findRequiredViewAsType(source, R.id.verify_id_container, "field 'idContainer'", LinearLayout.class);
    target.firstNameView = Utils.findRequiredViewAsType(source, R.id.verify_first_name, "field 'firstNameView'", EditText.class);
    target.lastNameView = Utils.findRequiredViewAsType(source, R.id.verify_last_name, "field 'lastNameView'", EditText.class);
    target.street1View = Utils.findRequiredViewAsType(source, R.id.verify_street_1, "field 'street1View'", EditText.class);
    target.cityView = Utils.findRequiredViewAsType(source, R.id.verify_city, "field 'cityView'", EditText.class);
    target.residenceSpinner = Utils.findRequiredViewAsType(source, R.id.verify_state_of_residence, "field 'residenceSpinner'", Spinner.class);
    target.zipCodeView = Utils.findRequiredViewAsType(source, R.id.verify_zip_code, "field 'zipCodeView'", EditText.class);
    target.dobView = Utils.findRequiredViewAsType(source, R.id.verify_dob, "field 'dobView'", TextView.class);
    target.alreadyVerifiedContainer = Utils.findRequiredViewAsType(source, R.id.verify_id_already_verified, "field 'alreadyVerifiedContainer'", LinearLayout.class);
    target.alreadyVerifiedMsg = Utils.findRequiredViewAsType(source, R.id.verify_id_already_verified_msg, "field 'alreadyVerifiedMsg'", TextView.class);
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.deposit_current_location_container, "field 'mapContainer'", FrameLayout.class);
    target.noMapContainer = Utils.findRequiredViewAsType(source, R.id.deposit_no_location, "field 'noMapContainer'", FrameLayout.class);
    target.locationProgress = Utils.findRequiredViewAsType(source, R.id.deposit_location_progress, "field 'locationProgress'", ProgressBar.class);
    target.noLocationExplain = Utils.findRequiredViewAsType(source, R.id.deposit_no_location_explain, "field 'noLocationExplain'", TextView.class);
    // The confirm button is both a field and a click target, so it is found once as a plain view
    // and then cast to `FrameLayout` for the field.
    view = Utils.findRequiredView(source, R.id.btn_confirm_deposit, "field 'btnConfirm' and method 'onBtnConfirmClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm_deposit, "field 'btnConfirm'", FrameLayout.class);
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls through the captured constructor argument, not `this.target`, so it does not
        // depend on the field that `unbind` clears.
        target.onBtnConfirmClick();
      }
    });
    // The date-of-birth container gets only a click handler, no field; the text shown is the
    // separate `dobView`.
    view = Utils.findRequiredView(source, R.id.verify_dob_container, "method 'onDobClicked'");
    view2131296854 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDobClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DepositFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.depositSpinner = null;
    target.promoCodeView = null;
    target.idContainer = null;
    target.firstNameView = null;
    target.lastNameView = null;
    target.street1View = null;
    target.cityView = null;
    target.residenceSpinner = null;
    target.zipCodeView = null;
    target.dobView = null;
    target.alreadyVerifiedContainer = null;
    target.alreadyVerifiedMsg = null;
    target.mapContainer = null;
    target.noMapContainer = null;
    target.locationProgress = null;
    target.noLocationExplain = null;
    target.btnConfirm = null;

    // Listeners are detached before the references are dropped, so these views can no longer call
    // into the fragment after unbinding.
    view2131296390.setOnClickListener(null);
    view2131296390 = null;
    view2131296854.setOnClickListener(null);
    view2131296854 = null;
  }
}
