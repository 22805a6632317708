/*
 * Looks up the five required views of the AccountBioShowFragment layout in the given source view,
 * assigns them to the fragment's fields, and clears them again on unbind. No view gets a listener
 * here; the fragment sets the edit icon's click handler itself after binding.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class AccountBioShowFragment_ViewBinding implements Unbinder {
  private AccountBioShowFragment target;

  @UiThread
  public AccountBioShowFragment_ViewBinding(AccountBioShowFragment target, View source) {
    this.target = target;

    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.account_bio_edit_btn, "field 'btnEdit'", ImageView.class);
    target.bioEmail = Utils.findRequiredViewAsType(source, R.id.account_bio_email, "field 'bioEmail'", TextView.class);
    target.bioFavoriteTeam = Utils.findRequiredViewAsType(source, R.id.account_bio_fav_team, "field 'bioFavoriteTeam'", TextView.class);
    target.bioFbContainer = Utils.findRequiredViewAsType(source, R.id.account_bio_fb_container, "field 'bioFbContainer'", LinearLayout.class);
    target.bioFbName = Utils.findRequiredViewAsType(source, R.id.account_bio_facebook_name, "field 'bioFbName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountBioShowFragment target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so populateAccountBio must not run until a
    // new binding exists.
    target.btnEdit = null;
    target.bioEmail = null;
    target.bioFavoriteTeam = null;
    target.bioFbContainer = null;
    target.bioFbName = null;
  }
}
