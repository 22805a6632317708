/*
 * Shows one challenge before the user joins it: a parallax header with the fee, title, detail and
 * prizes, above a list of challengers, with a play button that runs the join checks. The arguments
 * give the challenge id and the number of innings. onViewCreated requests the challenge from the
 * API service, and each reply comes back as a bus event, which the fragment receives while it is
 * registered between onResume and onPause. The challenge reply fills the header and starts the
 * challenger request, whose reply fills the list; a successful join reply opens the game screen
 * and finishes this activity. The joinClicked flag blocks repeated taps while a join or its dialog
 * is pending.
 */
package com.prirato.baseball.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.model.ChallengerList;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetChallengeEvent;
import com.prirato.baseball.otto.event.GetChallengerListEvent;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.otto.event.SaveChallengeEvent;
import com.prirato.baseball.otto.event.SendConfirmEmailEvent;
import com.prirato.baseball.otto.response.OttoResponse;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.adapter.GameStandingsRecyclerAdapter;
import com.prirato.baseball.util.AnalyticsUtils;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.baseball.util.DialogUtils;
import com.prirato.baseball.widget.ChallengerListAdapterMethods;
import com.prirato.baseball.widget.ParallaxRecyclerAdapter;
import com.prirato.baseball.widget.StickyRecyclerHeadersDecoration;
import com.prirato.baseball.widget.TopPrizeView;
import com.squareup.otto.Subscribe;

public class JoinChallengeFragment extends BaseFragment {

	/**
	 * Argument keys read in onCreate and written by getExtras; a missing key reads as 0.
	 */
	public final static String EXTRA_CHALLENGE_ID = "Join:ChallengeId";
	public final static String EXTRA_NUM_INNINGS = "Join:NumInnings";
	/**
	 * Request code that gotoSignUp passes to startActivityForResult.
	 */
	static final int SIGN_UP_REQUEST = 1;
	/**
	 * Bundle key under which the header scroll fraction is saved and restored when the fragment is
	 * recreated.
	 */
	private static final String STATE_SCROLL_PERCENTAGE = "Join:ScrollPct";
	
	/**
	 * Set by the view binding in onCreateView and set back to null when it is unbound.
	 */
	@BindView(R.id.join_recyclerview) RecyclerView recyclerView;
	LinearLayoutManager layoutManager;

	/**
	 * These header views live in the separately inflated recyclerHeader, not in the fragment
	 * layout, so initHeaderViews looks them up by id instead of binding them.
	 */
	LinearLayout headerPrizeContainer;
	LinearLayout headerPrizeListContainer;
	TextView headerEntryFee, headerTitle, headerDetail;
	ImageView headerImg;
	/**
	 * Background of the toolbar as it stood when the header views were set up.
	 */
	Drawable actionBarBgDrawable;

	@BindView(R.id.btn_play_game) FrameLayout btnPlayGame;

	/**
	 * Called on each scroll step of the parallax header; the fraction is kept so onResume can
	 * reapply it and onSaveInstanceState can save it.
	 */
	ParallaxRecyclerAdapter.OnParallaxScroll onParallaxScroll = new ParallaxRecyclerAdapter.OnParallaxScroll() {
		@Override
		public void onParallaxScroll(float percentage, float offset, View parallax) {
			pctScroll = percentage;
			updateToolbarTransparency(percentage);
		}
	};

	GameStandingsRecyclerAdapter recyclerAdapter;
	ChallengerListAdapterMethods adapterMethods;
	/**
	 * The list the adapter shows: it starts as the challenge's own Challengers list, and the
	 * fetched challengers are appended to it.
	 */
	ChallengerList displayChallengerList;

	/**
	 * Null until the challenge reply arrives; doJoinVerificationThenJoin shows an error dialog
	 * while it or currentUser is null.
	 */
	Challenge challenge;
	/**
	 * Starts from the datastore in onCreate and is replaced by each successful user reply.
	 */
	User currentUser;
	View recyclerHeader;
	int challengeId;
	int numInnings;
	/**
	 * Pixel height of the theme's action bar, passed to the adapter as the parallax offset; it
	 * stays 0 if the theme does not define that attribute.
	 */
	int toolbarHeight;
	/**
	 * Header scroll fraction reported by the parallax callback; 0 at start.
	 */
	float pctScroll;
	/**
	 * True from a play tap until the join fails or a dialog clears it; taps are ignored meanwhile,
	 * and onResume clears it.
	 */
	private boolean joinClicked;

	// region Event Handlers
	// =================

	//region Fragment Lifecycle
	// ---------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pctScroll = 0f;
		TypedValue typedValue = new TypedValue();
		// complexToDimensionPixelSize turns the theme dimension into pixels for this display, e.g.
		// 56dp at density 3 gives 168 px.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			toolbarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
		}

		currentUser = datastore.getPriratoUser();

		// A missing id reads as 0 and is sent to the challenge request as it is.
		challengeId = getArguments().getInt(EXTRA_CHALLENGE_ID, 0);
		numInnings = getArguments().getInt(EXTRA_NUM_INNINGS, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, because the framework adds the returned view to the
		// container itself.
		View parentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_join_challenge, container, false);
		unbinder = ButterKnife.bind(this, parentView);

		// Inflated on its own because the adapter places it above the list as the parallax header;
		// it must exist before initRecyclerView, which hands it to the adapter.
		recyclerHeader = getActivity().getLayoutInflater().inflate(R.layout.header_game_details, container, false);
		initHeaderViews(recyclerHeader);
		initRecyclerView(numInnings);

		btnPlayGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Drops taps while an earlier join attempt or its dialog is still pending.
				if (joinClicked) return;
				doJoinVerificationThenJoin();
			}
		});

		return parentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// After unregistering, no bus events reach this fragment while it is paused; the toolbar
		// is then set as if the header were fully scrolled (1).
		PriratoBusProvider.getInstance().unregister(this);
		updateToolbarTransparency(1f);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag here makes play usable again after returning, for example from the
		// verification, sign-up or deposit screen.
		joinClicked = false;
		PriratoBusProvider.getInstance().register(this);
		// Fetches the user on every resume, so a balance or status changed elsewhere is in place
		// before the next join check.
		getUser();
		updateToolbarTransparency(pctScroll);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(STATE_SCROLL_PERCENTAGE, pctScroll);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requested here, once the header and list views the reply fills already exist.
		getChallenge();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the fraction that onResume then reapplies to the toolbar.
			pctScroll = savedInstanceState.getFloat(STATE_SCROLL_PERCENTAGE, 0f);
		}
		super.onViewStateRestored(savedInstanceState);
	}
	//endregion

	//region Inner Fragment Events
	// ---------------------------

	@Subscribe
	public void onGetChallenge(GetChallengeEvent event) {
		// A reply can arrive after the fragment has lost its activity, and then there is nothing
		// to update.
		if (getActivity() == null) return;

		toggleProgress(false);

		if (null == event) {
			showErrorDialog();
			return;
		}

		if (handleErrorRsp(event.response)) {
			return;
		}

		// The challenge must be stored before the list and header are built and before
		// getChallengers, which reads challenge.Challengers.
		challenge = event.response.returnValue;
		recyclerAdapter.setChallenge(challenge);
		initDisplayChallengerList(challenge);

		populateHeaderViews(challenge);
		getChallengers();

		// The tracked value is the entry fee, or -1.0 for a practice open challenge; e.g. a fee of
		// 5.0 gives the label "5.0", and a practice challenge gives "-1.0".
		Double trackFeeValue = challenge.EntryFee;
		if (challenge.isPracticeOpenChallenge()) {
			trackFeeValue = -1.0;
		}
		String actionValue = Integer.toString(challengeId);
		String labelValue = Double.toString(trackFeeValue);
		AnalyticsUtils.logEvent(getActivity(),
				R.string.ga_action_touch,
				R.string.ga_category_preview_contest,
				actionValue,
				labelValue);

		// Reads currentUser.UserId, so currentUser must already be set when this reply arrives.
		AnalyticsUtils.logLocalyticsEvent(getActivity(),
				R.string.ga_category_preview_contest,
				challengeId,
				null,
				trackFeeValue,
				null, null, null, null,
				currentUser.UserId);

		AnalyticsUtils.logBranchEvent(getActivity(),
				R.string.ga_category_preview_contest,
				challengeId,
				null,
				trackFeeValue,
				null, null, null, null,
				currentUser.UserId);
	}

	@Subscribe
	public void onGetChallengers(GetChallengerListEvent event) {
		if (getActivity() == null) return;

		if (null == event) {
			showErrorDialog();
			return;
		}

		if (handleErrorRsp(event.response)) {
			return;
		}

		// These challengers are appended after the challenge's own entries in the displayed list.
		ChallengerList myChallengers = event.response.returnValue;
		populateRecyclerView(myChallengers);
	}

	@Subscribe
	public void onGetUser(GetUserEvent event) {
		if (getActivity() == null) return;

		// A failed or empty user reply is dropped silently, and the previous currentUser stays in
		// use.
		if (null == event || null == event.response || event.response.error != OttoResponse.ERROR_NONE) {
			return;
		}

		if (null == event.response.returnValue) {
			return;
		}

		// Stored in the datastore as well as in the field that the join checks read.
		datastore.setPriratoUser(event.response.returnValue);
		currentUser = event.response.returnValue;
	}

	@Subscribe
	public void onJoinChallenge(SaveChallengeEvent event) {
		if (getActivity() == null) return;

		// Each failure path clears joinClicked and hides progress, so the user can tap play again.
		if (null == event) {
			joinClicked = false;
			toggleProgress(false);
			showErrorDialog();
			return;
		}

		if (handleErrorRsp(event.response)) {
			joinClicked = false;
			toggleProgress(false);
			return;
		}

		datastore.setChallengeJoined(true);

		// The tracked fee is the returned entry fee when it is positive and 0 otherwise; practice
		// open challenges log -1.0 either way.
		Double trackFeeValue = 0d;
		if (event.response.returnValue.EntryFee > 0) {
			// For a paid join, the balances in the reply replace those of the stored user.
			User user = datastore.getPriratoUser();
			user.Balance = event.response.returnValue.Balance;
			user.CreditBalance = event.response.returnValue.CreditBalance;
			user.WithdrawBalance = event.response.returnValue.WithdrawBalance;
			datastore.setPriratoUser(user);

			trackFeeValue = event.response.returnValue.EntryFee;
			if (challenge.isPracticeOpenChallenge()) {
				trackFeeValue = -1.0;
			}
		} else {
			if (challenge.isPracticeOpenChallenge()) {
				trackFeeValue = -1.0;
			}
		}

		String actionValue = Integer.toString(challengeId);
		String labelValue = Double.toString(trackFeeValue);

		AnalyticsUtils.logEvent(getActivity(),
				R.string.ga_action_touch,
				R.string.ga_category_join_contest,
				actionValue,
				labelValue);

		AnalyticsUtils.logLocalyticsEvent(getActivity(),
				R.string.ga_category_join_contest,
				challengeId,
				event.response.returnValue.ChallengerId,
				trackFeeValue,
				null, null, null, null, currentUser.UserId);

		AnalyticsUtils.logBranchEvent(getActivity(),
				R.string.ga_category_join_contest,
				challengeId,
				event.response.returnValue.ChallengerId,
				trackFeeValue,
				null, null, null, null, currentUser.UserId);

		// Opens the game screen for the new challenger, then finishes this activity so Back does
		// not lead to the join screen again.
		Bundle extras = GameV3Fragment.getExtras(event.response.returnValue.ChallengerId, null);
		startActivity(FragmentHostActivity.getIntent(getActivity(),
				ChallengeDisplayUtils.getTitleDisplay(challenge),
				ChallengeDisplayUtils.getSubTitleDisplay(getActivity(), event.response.returnValue),
				GameV3Fragment.class, extras));
		getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
		getActivity().finish();
	}

	@Subscribe
	public void onSendConfirmEmail(SendConfirmEmailEvent event) {
		if (getActivity() == null) return;

		if (null == event) {
			showErrorDialog();
			return;
		}

		if (handleErrorRsp(event.response)) {
			return;
		}

		// On success the notice is shown through the same dialog helper that shows errors.
		showErrorDialog("You will receive an email from ExampleApp soon.  Please follow the instructions to confirm your email address before joining this challenge.");
	}

	//endregion
	//endregion

	// region Helper Methods
	// =====================

	private void doJoinVerificationThenJoin() {
		// Checks run in this order: a practice open challenge that needs no verification joins at
		// once; a guest gets the sign-up dialog; a signed-in user whose email is pending gets the
		// email dialog; too low a balance for a paid challenge gets the funds dialog; a
		// no-verification status joins; anything else opens the verification screen. For example,
		// a fee of 10 with a balance of 4 stops at the funds dialog.
		if (getActivity() == null) return;

		if (currentUser == null || challenge == null) {
			showErrorDialog();
			return;
		}

		// Set before branching. Dialog branches rely on their buttons, or a cancel, to clear it again.
		joinClicked = true;

		if (challenge.isPracticeOpenChallenge() &&
				Challenge.JOIN_STATUS_NO_VERIFICATION_REQUIRED == challenge.JoinStatus) {
			joinChallenge();
			return;
		}

		if (!currentUser.isGuest()) {
			// email not yet confirmed
			if (User.USER_STATUS_PENDING == currentUser.UserStatus) {
				showEmailDialog(currentUser.Email);
				return;
			}

			if (challenge.EntryFee > 0 && currentUser.Balance < challenge.EntryFee) {
				showInsufficientFundsDialog();
				return;
			}

			// check and see if joining is already approved. if so, skip past verification page
			if (Challenge.JOIN_STATUS_NO_VERIFICATION_REQUIRED == challenge.JoinStatus) {
				joinChallenge();
				return;
			}

			// Going to the verification screen leaves joinClicked set; onResume clears it when the
			// user comes back.
			Bundle extras = VerifyFragment.getExtras(challenge);
			startActivity(FragmentHostActivity.getIntent(getActivity(), getString(R.string.verify_title), VerifyFragment.class, extras));
			getActivity().overridePendingTransition(R.anim.push_enter_bottom, R.anim.push_exit_bottom);
		} else {
			showGuestDialog();
		}
	}

	private void getChallenge() {
		if (getActivity() == null) return;

		// Progress stays shown until onGetChallenge hides it.
		toggleProgress(true);
		Intent apiService = PriratoApiService.getChallengeByUserIntent(getActivity(),
				challengeId);
		getActivity().startService(apiService);
	}

	private void getChallengers() {
		// With no challengers nothing is requested; populateRecyclerView(null) only makes sure the
		// display list exists.
		if (getActivity() == null || challenge == null || challenge.Challengers == null || challenge.Challengers.isEmpty() || challenge.Challengers.size() == 0) {
			populateRecyclerView(null);
			return;
		}

		// The list is requested by the id of the first challenger.
		Intent apiService = PriratoApiService.getChallengerListIntent(getActivity(),
				challenge.Challengers.get(0).ChallengerId);
		getActivity().startService(apiService);
	}

	/**
	 * Builds the arguments that onCreate reads back.
	 */
	public static Bundle getExtras(int challengeId, int numInnings) {
		Bundle result = new Bundle();
		result.putInt(EXTRA_CHALLENGE_ID, challengeId);
		result.putInt(EXTRA_NUM_INNINGS, numInnings);
		return result;
	}

	private void getUser() {
		if (getActivity() == null) return;

		Intent apiService = PriratoApiService.getUserIntent(getActivity());
		getActivity().startService(apiService);
	}

	private void gotoDeposit() {
		if (getActivity() == null) return;

		// Null passes no amount to the deposit screen, as for a free challenge; e.g. a fee of 2.5
		// passes 2.5f.
		Float fundNeeded = null;
		if (challenge != null && challenge.EntryFee > 0.0) {
			fundNeeded = new Float(challenge.EntryFee);
		}

		Bundle extras = DepositFragment.getExtras(fundNeeded);
		startActivity(FragmentHostActivity.getIntent(getActivity(), getString(R.string.deposit_title), DepositFragment.class, extras));
		getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
	}

	private void gotoSignUp() {
		if (getActivity() == null) return;

		// Reached only from the guest dialog, which doJoinVerificationThenJoin opens after
		// checking that challenge is not null.
		Bundle extras = LoginFragment.getExtras(false, LoginFragment.VIEW_TYPE_SIGN_UP, Integer.valueOf(challenge.ChallengeId));
		startActivityForResult(FragmentHostActivity.getIntent(getActivity(), getString(R.string.signup_title), LoginFragment.class, extras), SIGN_UP_REQUEST);
		getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
	}

	private void initDisplayChallengerList(Challenge challenge) {
		// The challenge's own list object is reused, so later appends also change
		// challenge.Challengers; each entry is marked as a user row for the adapter.
		displayChallengerList = challenge.Challengers;
		if (displayChallengerList == null) {
			displayChallengerList = new ChallengerList();
		} else {
			for (Challenger c : displayChallengerList) {
				c.gameStandingViewType = Challenger.VIEW_TYPE_USER;
			}
		}
	}

	private void initHeaderViews(View v) {
		actionBarBgDrawable = getToolbar().getBackground();
		headerImg = v.findViewById(R.id.game_details_header_img);
		headerEntryFee = v.findViewById(R.id.game_details_entry_fee);
		headerTitle = v.findViewById(R.id.game_details_title);
		headerDetail = v.findViewById(R.id.game_details_detail);
		headerPrizeContainer = v.findViewById(R.id.game_details_prize_container);
		headerPrizeListContainer = v.findViewById(R.id.game_details_prize_list_container);

		// grayscale header image
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		headerImg.setColorFilter(filter);
	}

	private void initRecyclerView(int numInnings) {
		layoutManager = new LinearLayoutManager(getActivity());
		// Starts empty; populateRecyclerView supplies the rows later.
		recyclerAdapter = new GameStandingsRecyclerAdapter(new ChallengerList());
		adapterMethods = new ChallengerListAdapterMethods(numInnings);
		recyclerAdapter.implementRecyclerAdapterMethods(adapterMethods);
		// toolbarHeight must already be set, which onCreate does before the view is created.
		recyclerAdapter.setParallaxHeader(recyclerHeader, recyclerView, toolbarHeight);
		recyclerAdapter.setOnParallaxScroll(onParallaxScroll);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(recyclerAdapter);
		// The sticky headers take their data from the same adapter as the rows.
		recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(recyclerAdapter));
	}

	private void joinChallenge() {
		if (getActivity() == null) return;

		// On failure onJoinChallenge hides the progress again; on success the activity finishes.
		toggleProgress(true);
		Intent apiService = PriratoApiService.joinChallengeIntent(getActivity(), challengeId);
		getActivity().startService(apiService);
	}

	private void populateHeaderViews(Challenge challenge) {
		headerEntryFee.setText(ChallengeDisplayUtils.getEntryFeeDisplay(getActivity(), challenge));
		headerTitle.setText(challenge.Title);
		headerDetail.setText(ChallengeDisplayUtils.getDetailDisplay(getActivity(), challenge));

		// The toolbar title joins fee and detail, as "<fee> | <detail>".
		setToolbarTitle(ChallengeDisplayUtils.getEntryFeeDisplay(getActivity(), challenge) +
				" | " +
				ChallengeDisplayUtils.getDetailDisplay(getActivity(), challenge));

		if (challenge.Prizes == null || challenge.Prizes.isEmpty()) {
			headerPrizeContainer.setVisibility(View.GONE);
		} else {
			headerPrizeContainer.setVisibility(View.VISIBLE);

			LinearLayout content = new LinearLayout(getActivity());
			content.setOrientation(LinearLayout.HORIZONTAL);
			// The weight splits the row among the prizes: one prize gets 1, two get 0.5 each,
			// three or more get 0.33 each.
			float weight = 1f;
			if (challenge.Prizes.size() == 2) {
				weight = .5f;
			} else if (challenge.Prizes.size() > 2) {
				weight = .33f;
			}

			// more than three prizes go into a horizontal scroller
			HorizontalScrollView scrollView = null;
			int prizeWidth = 0;
			if (challenge.Prizes.size() > 3) {
				Point size = new Point();
				getActivity().getWindowManager().getDefaultDisplay().getSize(size);
				// With more than three prizes, each is a quarter of the screen width minus the
				// default padding, e.g. 1080 px with 48 px padding gives 222 px, and the row
				// scrolls sideways; otherwise the width stays 0 so the weight decides.
				prizeWidth = (size.x / 4) - getActivity().getResources().getDimensionPixelSize(R.dimen.default_padding);
				scrollView = new HorizontalScrollView(getActivity());
			}

			for (int i = 0; i < challenge.Prizes.size(); i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(prizeWidth, LinearLayout.LayoutParams.WRAP_CONTENT, weight);

				// Inflated with no parent, so its layout params are set explicitly on the next
				// line.
				TopPrizeView v = (TopPrizeView) getActivity().getLayoutInflater().inflate(R.layout.view_top_prize, null);
				v.setLayoutParams(layoutParams);
				v.bindPrize(challenge.Prizes.get(i));
				if (scrollView != null) {
					content.addView(v);
				} else {
					headerPrizeListContainer.addView(v);
				}
			}

			if (scrollView != null) {
				scrollView.addView(content);
				headerPrizeListContainer.addView(scrollView);
			}
		}
	}

	private void populateRecyclerView(ChallengerList challengers) {
		// Makes sure the list exists even if no challenge has arrived yet.
		if (displayChallengerList == null) {
			displayChallengerList = new ChallengerList();
		}

		// Null or empty input leaves the adapter unchanged.
		if (null == challengers) {
			return;
		}

		if (challengers.isEmpty()) {
			return;
		}

		// The adapter methods and the adapter both get this same list instance.
		displayChallengerList.addAll(challengers);
		adapterMethods.setChallengers(displayChallengerList);
		recyclerAdapter.setData(displayChallengerList);
		recyclerAdapter.notifyDataSetChanged();
	}

	private void sendConfirmEmail(String email) {
		if (getActivity() == null) return;

		// The challenge id is stored before the confirmation email is requested.
		datastore.setConfirmChallengeId(challengeId);

		Intent apiService = PriratoApiService.sendConfirmEmailIntent(getActivity(), email);
		getActivity().startService(apiService);
	}

	private void showEmailDialog(String email) {
		DialogUtils.showEmailDialog(getActivity(), email,
				new DialogUtils.IEmailConfirm() {
					@Override
					public void onEmailConfirm(String email) {
						// An empty email sends nothing.
						if (TextUtils.isEmpty(email)) {
							return;
						}

						// Cleared before the email request, so the play button works again while
						// that request runs.
						joinClicked = false;
						sendConfirmEmail(email);
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// However the dialog is closed, the play button works again.
						joinClicked = false;
					}
				});
	}

	private void showGuestDialog() {
		if (getActivity() == null) return;

		// Cancel and backing out clear joinClicked; Sign up leaves it set until onResume runs
		// after the user returns.
		AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
				.setTitle(R.string.app_name)
				.setMessage(R.string.dialog_msg_not_logged_in)
				.setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						joinClicked = false;
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.btnSignUp, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						gotoSignUp();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						joinClicked = false;
					}
				})
				.create();
		dialog.show();
	}

	private void showInsufficientFundsDialog() {
		if (getActivity() == null) return;

		// Every way of closing this dialog clears joinClicked; OK also opens the deposit screen.
		AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
				.setTitle(R.string.join_verify_title)
				.setMessage(R.string.join_verify_not_sufficient_funds)
				.setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						joinClicked = false;
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						joinClicked = false;
						dialog.dismiss();
						gotoDeposit();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						joinClicked = false;
					}
				})
				.show();
	}
	//endregion
}
