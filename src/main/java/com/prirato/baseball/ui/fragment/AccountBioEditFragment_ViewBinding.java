/*
 * Wires views from an AccountBioEditFragment layout into that fragment's fields, sends clicks on
 * five of them to its handler methods, and undoes both on unbind. The constructor looks up each id
 * in the source view and casts it into the fragment field. For clickable views it also keeps its
 * own reference, so unbind can detach the listener after the fragment field is nulled. unbind
 * works once after construction, and a second call throws.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirato.baseball.R;
import com.prirato.baseball.widget.CircleImageView;

public class AccountBioEditFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private AccountBioEditFragment target;

  /**
   * Views that received click listeners. They are held apart from the fragment fields so unbind
   * detaches listeners from exactly the views it attached them to.
   */
  private View profileImgView;
  private View accountEmailView;
  private View idVerificationContainerView;
  private View fbIconView;
  private View btnSaveProfileView;

  @UiThread
  public AccountBioEditFragment_ViewBinding(final AccountBioEditFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from source, and the description string names the
    // field and method in that failure. The view is fetched once, untyped, so the same instance
    // serves both the cast into the field and the listener.
    view = Utils.findRequiredView(source, R.id.account_profile_img, "field 'profileImg' and method 'onProfileImgClicked'");
    target.profileImg = Utils.castView(view, R.id.account_profile_img, "field 'profileImg'", CircleImageView.class);
    profileImgView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap reaches onProfileImgClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileImgClicked();
      }
    });
    // Display-only views use the single typed lookup, because nothing else needs the raw view.
    target.teamName = Utils.findRequiredViewAsType(source, R.id.account_team_name, "field 'teamName'", TextView.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.account_first_name, "field 'firstName'", TextView.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.account_last_name, "field 'lastName'", TextView.class);
    // Same pattern as the profile image: one lookup feeds the field, the stored reference and the
    // onEmailClicked listener.
    view = Utils.findRequiredView(source, R.id.account_email, "field 'accountEmail' and method 'onEmailClicked'");
    target.accountEmail = Utils.castView(view, R.id.account_email, "field 'accountEmail'", TextView.class);
    accountEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailClicked();
      }
    });
    target.genderSpinner = Utils.findRequiredViewAsType(source, R.id.account_gender, "field 'genderSpinner'", Spinner.class);
    // The whole container is clickable, not just its message and title views, so a tap anywhere in
    // the frame calls onIdVerificationContainerClick.
    view = Utils.findRequiredView(source, R.id.account_id_verification_container, "field 'idVerificationContainer' and method 'onIdVerificationContainerClick'");
    target.idVerificationContainer = Utils.castView(view, R.id.account_id_verification_container, "field 'idVerificationContainer'", FrameLayout.class);
    idVerificationContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIdVerificationContainerClick();
      }
    });
    target.idVerificationMsgView = Utils.findRequiredViewAsType(source, R.id.account_id_verification_status_msg, "field 'idVerificationMsgView'", TextView.class);
    target.idVerificationTitleView = Utils.findRequiredViewAsType(source, R.id.account_id_verification_status_title, "field 'idVerificationTitleView'", TextView.class);
    target.favoriteTeam = Utils.findRequiredViewAsType(source, R.id.account_favorite_team, "field 'favoriteTeam'", Spinner.class);
    target.fbConnected = Utils.findRequiredViewAsType(source, R.id.account_facebook_connected, "field 'fbConnected'", TextView.class);
    view = Utils.findRequiredView(source, R.id.account_facebook_icon, "field 'fbIcon' and method 'onFbIconClicked'");
    target.fbIcon = Utils.castView(view, R.id.account_facebook_icon, "field 'fbIcon'", ImageView.class);
    fbIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbIconClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_btn_save_profile, "field 'btnSaveProfile' and method 'onSaveClicked'");
    // The save action is bound as a TextView, so the layout view only has to be a TextView or a
    // subclass of it.
    target.btnSaveProfile = Utils.castView(view, R.id.account_btn_save_profile, "field 'btnSaveProfile'", TextView.class);
    btnSaveProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountBioEditFragment target = this.target;
    // Reading and clearing target first makes a second unbind throw, rather than running again
    // against a null fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to this view hierarchy. Fragment code
    // must not touch these fields after unbind.
    target.profileImg = null;
    target.teamName = null;
    target.firstName = null;
    target.lastName = null;
    target.accountEmail = null;
    target.genderSpinner = null;
    target.idVerificationContainer = null;
    target.idVerificationMsgView = null;
    target.idVerificationTitleView = null;
    target.favoriteTeam = null;
    target.fbConnected = null;
    target.fbIcon = null;
    target.btnSaveProfile = null;

    // Each listener captures target, so removing it stops a late click from calling into a
    // fragment whose views are gone.
    profileImgView.setOnClickListener(null);
    profileImgView = null;
    accountEmailView.setOnClickListener(null);
    accountEmailView = null;
    idVerificationContainerView.setOnClickListener(null);
    idVerificationContainerView = null;
    fbIconView.setOnClickListener(null);
    fbIconView = null;
    btnSaveProfileView.setOnClickListener(null);
    btnSaveProfileView = null;
  }
}
