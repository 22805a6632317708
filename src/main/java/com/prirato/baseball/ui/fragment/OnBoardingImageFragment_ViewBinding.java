/*
 * Links OnBoardingImageFragment's text and image fields to their views in the inflated page layout
 * and clears them on unbind.
 */
package com.prirato.baseball.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;
import com.prirato.baseball.widget.PercentageCropImageView;

public class OnBoardingImageFragment_ViewBinding implements Unbinder {
  private OnBoardingImageFragment target;

  @UiThread
  public OnBoardingImageFragment_ViewBinding(OnBoardingImageFragment target, View source) {
    this.target = target;

    target.onboardingTextView = Utils.findRequiredViewAsType(source, R.id.onboarding_text, "field 'onboardingTextView'", TextView.class);
    // Throws if onboarding_image is missing or is not a PercentageCropImageView, so the layout
    // must use that widget.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.onboarding_image, "field 'imageView'", PercentageCropImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnBoardingImageFragment target = this.target;
    // A second unbind throws; the target is released before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onboardingTextView = null;
    target.imageView = null;
  }
}
