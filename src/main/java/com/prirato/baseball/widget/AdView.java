/*
 * Text-only banner that shows one in-game ad and turns its first deep-link parameter into
 * navigation. setAd stores the ad, applies its colors and title, and installs a click listener. On
 * a click, the parameter's Name picks a target screen, an analytics event is logged and the
 * resulting Intent is started with a slide transition. Every constructor runs init, so styling is
 * the same however the view is created.
 */
package com.prirato.baseball.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.R;
import com.prirato.baseball.model.DeepLinkParam;
import com.prirato.baseball.model.InGameAd;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.fragment.DepositFragment;
import com.prirato.baseball.ui.fragment.JoinChallengeFragment;
import com.prirato.baseball.ui.fragment.LoginFragment;
import com.prirato.baseball.ui.fragment.ReferralFragment;
import com.prirato.baseball.ui.fragment.ZaldeNixFragment;
import com.prirato.baseball.util.AnalyticsUtils;

public class AdView extends TextView {

	/**
	 * Null until setAd is first called, which getCurrentAdId reports as a null id.
	 */
	private InGameAd inGameAd;
	
	public AdView(Context context) {
		super(context);
		
		init();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}
	
	/**
	 * Compares Name case-insensitively, so "R" and "r" both open sign-up. Returns null for an
	 * unknown name, an empty "w" URL, or a "c" or "t" value that is not a positive integer.
	 */
	private Intent getIntent(DeepLinkParam param) {
		if (param.Name.equalsIgnoreCase("r")) {  	// sign up
			return FragmentHostActivity.getIntent(getContext(), 
					getContext().getString(R.string.signup_title), 
					LoginFragment.class, 
					LoginFragment.getExtras(false, LoginFragment.VIEW_TYPE_SIGN_UP));
		}
		else if (param.Name.equalsIgnoreCase("s")) {  	// referral
			return FragmentHostActivity.getIntent(getContext(), 
					getContext().getString(R.string.referral_title), 
					ReferralFragment.class, 
					null);
		}
		else if (param.Name.equalsIgnoreCase("f")) {  	// deposit
			return FragmentHostActivity.getIntent(getContext(), 
					getContext().getString(R.string.deposit_title), 
					DepositFragment.class, 
					null);
		}
		else if (param.Name.equalsIgnoreCase("p")) {  	// notifications
			Bundle bundle = MainActivity.getIntentExtras("notifications");
			
			Intent intent = new Intent(getContext(), MainActivity.class);
			intent.putExtras(bundle);

			return intent;
		}
		else if (param.Name.equalsIgnoreCase("w")) {  	// website
			String url = param.Value;

			if (!TextUtils.isEmpty(url)) {
				Uri webpage = Uri.parse(url);
				return new Intent(Intent.ACTION_VIEW, webpage);
			}			
		}
		else if (param.Name.equalsIgnoreCase("c")) {  	// open challenge
			// A value that fails to parse is logged to Crashlytics and leaves the id at 0. So
			// "abc" or "-5" falls through to null, and only ids above 0 open the screen.
			int contestId = 0;
			try {
				contestId = Integer.parseInt(param.Value);
			} catch (Exception e) {
				Crashlytics.getInstance().core.logException(e);
			}  
			
			if (contestId > 0) {
				return FragmentHostActivity.getIntent(getContext(), "Join Challenge", JoinChallengeFragment.class, JoinChallengeFragment.getExtras(contestId, 0));
			}
		}
		else if (param.Name.equalsIgnoreCase("t")) {  	// open Talker
			int userId = 0;
			try {
				userId = Integer.parseInt(param.Value);
			} catch (Exception e) {
				Crashlytics.getInstance().core.logException(e);
			}  
			
			if (userId > 0) {
				return FragmentHostActivity.getIntent(getContext(), "Trash Talker", ZaldeNixFragment.class, ZaldeNixFragment.getExtras(userId));
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when the ad has no parameters, which clears any earlier listener when setAd
	 * runs again. Only the first parameter is used, and the analytics label joins its Name and
	 * Value with "-": Name "c" with Value "42" gives "c-42".
	 */
	private OnClickListener getOnClickListener(final InGameAd ad) {
		if (ad.Params == null || ad.Params.size() == 0)
			return null;
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = getIntent(ad.Params.get(0));
				String label = ad.Params.get(0).Name + "-" + ad.Params.get(0).Value;
				AnalyticsUtils.logEvent(getContext(), R.string.ga_action_touch,
						R.string.ga_category_open_ad, label);

				if (intent != null) {
					// The cast below requires the view's context to be an Activity.
					getContext().startActivity(intent);
					((Activity) getContext()).overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
				}
			}
		};
	}
	
	/**
	 * The font is loaded from assets again for each new view.
	 */
	private void init() {
		setGravity(Gravity.CENTER);		
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_med));
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/Avenir-Bold.ttf");
		setTypeface(typeface);
		setAllCaps(true);
	}
	
	public Integer getCurrentAdId() {
		if (inGameAd != null) {
			return inGameAd.AdId;
		}
		
		return null;
	}
	
	/**
	 * ad must not be null, because its colors and title are read at once.
	 */
	public void setAd(InGameAd ad) {
		inGameAd = ad;
		
		setBackgroundColor(inGameAd.getBackgroundColor());
		setTextColor(inGameAd.getForegroundColor());
		setText(inGameAd.Title);
		setOnClickListener(getOnClickListener(inGameAd));
	}
}
