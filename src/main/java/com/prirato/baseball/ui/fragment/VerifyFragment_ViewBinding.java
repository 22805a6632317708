/*
 * Connects a VerifyFragment to the views under a root view. The constructor looks up each required
 * view by id, stores it in the fragment's fields, and attaches click listeners that call the
 * fragment's onPlayGameClick and onDobClicked. unbind reverses this by nulling those fields and
 * detaching both listeners. It must run once, after the constructor, and it releases both the
 * fragment and the views.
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

public class VerifyFragment_ViewBinding implements Unbinder {
  private VerifyFragment target;

  /**
   * The two clickable views are kept here only so that unbind can remove their listeners. The dob
   * container has no matching fragment field.
   */
  private View playGameView;
  private View dobContainerView;

  @UiThread
  public VerifyFragment_ViewBinding(VerifyFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the quoted field when the id is absent from
    // the layout or the view has another type. A layout mismatch therefore surfaces at bind time
    // rather than as a null later on.
    target.entryContainer = Utils.findRequiredViewAsType(source, R.id.verify_contest_entry_container, "field 'entryContainer'", LinearLayout.class);
    target.entryView = Utils.findRequiredViewAsType(source, R.id.verify_contest_entry, "field 'entryView'", TextView.class);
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
    target.currentLocationContainer = Utils.findRequiredViewAsType(source, R.id.verify_current_location_container, "field 'currentLocationContainer'", LinearLayout.class);
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.verify_location_map_container, "field 'mapContainer'", FrameLayout.class);
    target.noMapContainer = Utils.findRequiredViewAsType(source, R.id.verify_no_location, "field 'noMapContainer'", FrameLayout.class);
    target.locationProgress = Utils.findRequiredViewAsType(source, R.id.verify_location_progress, "field 'locationProgress'", ProgressBar.class);
    target.noLocationExplain = Utils.findRequiredViewAsType(source, R.id.verify_no_location_explain, "field 'noLocationExplain'", TextView.class);
    // One lookup serves both the btnPlayGame field and the click handler, so the description names
    // both for the error message; castView then checks that the view is a FrameLayout.
    view = Utils.findRequiredView(source, R.id.btn_play_game, "field 'btnPlayGame' and method 'onPlayGameClick'");
    target.btnPlayGame = Utils.castView(view, R.id.btn_play_game, "field 'btnPlayGame'", FrameLayout.class);
    playGameView = view;
    // The debouncing listener drops further clicks until its re-enable step has run on the main
    // thread, which limits repeated calls from rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayGameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.verify_dob_container, "method 'onDobClicked'");
    dobContainerView = view;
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
    VerifyFragment target = this.target;
    // A second unbind fails here instead of reaching the already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent, even if a later step throws.
    this.target = null;

    target.entryContainer = null;
    target.entryView = null;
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
    target.currentLocationContainer = null;
    target.mapContainer = null;
    target.noMapContainer = null;
    target.locationProgress = null;
    target.noLocationExplain = null;
    target.btnPlayGame = null;

    // Removing the listeners stops the anonymous classes, which capture target, from keeping the
    // fragment reachable through the views.
    playGameView.setOnClickListener(null);
    playGameView = null;
    dobContainerView.setOnClickListener(null);
    dobContainerView = null;
  }
}
