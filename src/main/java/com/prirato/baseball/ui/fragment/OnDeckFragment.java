/*
 * Shows the on-deck list for a challenge and turns a tapped row into a saved pick. onCreate reads
 * the challenge, existing picks and optional verification from the arguments that getExtras
 * builds. getOnDeckList asks PriratoApiService for the list, and the reply comes back as an Otto
 * event, which this fragment is registered for only between onResume and onPause. A tap builds a
 * Pick and sends it through savePick or savePickApplyAll; onSavePickEvent and onSavePickMultiple
 * finish the activity with RESULT_OK on success and reload the list on failure. For non-live
 * challenges, a 15-second animation serves as a countdown that ends in a dialog if no pick is
 * made.
 */
package com.prirato.baseball.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.OnDeck;
import com.prirato.baseball.model.Pick;
import com.prirato.baseball.model.PickList;
import com.prirato.baseball.model.UserVerification;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetOnDeckListEvent;
import com.prirato.baseball.otto.event.SavePickEvent;
import com.prirato.baseball.otto.event.SavePickMultipleEvent;
import com.prirato.baseball.ui.activity.BaseActivity;
import com.prirato.baseball.ui.adapter.OnDeckListAdapter;
import com.prirato.baseball.util.AnalyticsUtils;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OnDeckFragment extends BaseFragment {
	/**
	 * Argument key for the challenge as JSON; onCreate dereferences the challenge without a null
	 * check, so this key must be present.
	 */
	public static final String ON_DECK_CHALLENGE = "OnDeckFragment_Challenge";

	public static final String ON_DECK_USER_VERIFICATION = "OnDeck:UserVerification";
	public static final String ON_DECK_PICKS = "OnDeck:PickList";
	/**
	 * Key under which onSavePickEvent returns the saved Pick as JSON in the activity result.
	 */
	public static final String ON_DECK_CHOSEN_PICK = "OnDeck:Pick";

	/**
	 * Countdown length in seconds: it is multiplied by 1000 for the animation duration (15000 ms)
	 * and passed into the dialog message.
	 */
	private static final int RAPID_FIRE_PICK_COUNTDOWN = 15;
	/**
	 * Decides whether the end of the countdown animation opens the too-slow dialog; a tap clears
	 * it before cancelling the animation, so that end callback shows nothing.
	 */
	private boolean showRapidFireTooLongDialog;
	private Animation inFromLeft = null;

	@BindView(R.id.on_deck_apply_all_container)
	FrameLayout applyAllContainer;
	/**
	 * Not bound by ButterKnife; onCreateView creates it in code and adds it to switchContainer.
	 */
	SwitchCompat applyAllSwitch;
	@BindView(R.id.on_deck_apply_all_switch_container)
	LinearLayout switchContainer;
	@BindView(R.id.ondeck_datedisplay)
	TextView dateDisplay;
	@BindView(R.id.ondeck_listview)
	ListView onDeckListView;
	@BindView(R.id.rapid_fire_pick_timer_container)
	View rapidFirePickCountdownContainer;
	@BindView(R.id.rapid_fire_pick_timer)
	View rapidFirePickCountdown;
	@BindView(R.id.ondeck_empty)
	TextView emptyView;

	private OnDeckListAdapter onDeckAdapter;

	/**
	 * Stays null when the arguments hold no picks; pickExists then treats every batter as
	 * unpicked.
	 */
	PickList currentPicks;
	Challenge challenge;
	UserVerification userVerification;

	/**
	 * Set from the first item's eventDate, or the current time, only for non-live challenges.
	 */
	private Date emulatedDate;

	/**
	 * Tap guard: cleared while a tap is handled and while the too-slow dialog is open, so taps
	 * made then are ignored.
	 */
	private boolean allowUserPick = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		challenge = PriratoApi.getGson().fromJson(bundle.getString(ON_DECK_CHALLENGE), Challenge.class);
		if (getArguments().containsKey(ON_DECK_PICKS)) {
			currentPicks = PriratoApi.getGson().fromJson(bundle.getString(ON_DECK_PICKS), PickList.class);
		}
		userVerification = (getArguments().containsKey(ON_DECK_USER_VERIFICATION))
				? PriratoApi.getGson().fromJson(bundle.getString(ON_DECK_USER_VERIFICATION), UserVerification.class)
				: null;
		// Non-live challenges start with the dialog enabled; startPickCountdown sets the flag to
		// true again each time it runs.
		showRapidFireTooLongDialog = !challenge.getIsLive();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View rootView = inflater.inflate(R.layout.fragment_ondeck, container, false);
		// Fills the @BindView fields through OnDeckFragment_ViewBinding; this must happen before
		// switchContainer or any list view is used below.
		unbinder = ButterKnife.bind(this, rootView);

		// The switch is created in code rather than inflated, so the wrapper supplies its style.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(),
				R.style.colorSwitchStyle);
		applyAllSwitch = new SwitchCompat(wrapper);
		// The stored preference sets the starting state, and each click writes the new state back;
		// setOnDeckItem reads that preference to choose between a single save and apply-all.
		applyAllSwitch.setChecked(datastore.getOnDeckApplyAll());
		applyAllSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datastore.setOnDeckApplyAll(applyAllSwitch.isChecked());
			}
		});

		switchContainer.addView(applyAllSwitch);

		// Starts the first fetch; the list appears only when onGetOnDeckListEvent delivers it.
		getOnDeckList();
		return rootView;
	}

	private void displayOnDeckList(List<OnDeck> result) {

		if (challenge.getIsLive()) {
			// For a live challenge, an empty result shows the empty view and does not fetch again.
			if (result == null || result.isEmpty()) {
				applyAllContainer.setVisibility(View.GONE);
				onDeckListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
			applyAllContainer.setVisibility(View.VISIBLE);
			applyAllSwitch.setChecked(datastore.getOnDeckApplyAll());

			// A game counts as live when any item carries a non-empty batter id; this only chooses
			// the header text.
			boolean isAnyGameLive = false;
			for (OnDeck item : result) {
				if (item.batterPlayerId != null && !item.batterPlayerId.isEmpty()) {
					isAnyGameLive = true;
					break;
				}
			}

			if (isAnyGameLive) {
				dateDisplay.setText(getResources().getString(R.string.ondeck_livegame_datedisplay));
			} else {
				dateDisplay.setText(getResources().getString(R.string.ondeck_livegame_pregames_datedisplay));
			}
		} else {
			applyAllContainer.setVisibility(View.GONE);

			// For a non-live challenge, an empty result triggers another fetch at once, and this
			// repeats for as long as the service returns nothing.
			if (result == null || result.isEmpty()) {
				getOnDeckList();
				return;
			}

			emulatedDate = result.get(0).eventDate;
			if (emulatedDate == null)
				emulatedDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy '@' h:mm a",
					Locale.US);

			dateDisplay.setText("ON DECK: " + sdf.format(emulatedDate).toUpperCase(Locale.US));
		}

		// A new adapter is built on every display, so it always works with the current picks.
		onDeckAdapter = new OnDeckListAdapter(getActivity(), result, this.currentPicks);
		onDeckListView.setAdapter(onDeckAdapter);
		onDeckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!allowUserPick) return;
				allowUserPick = false;

				OnDeck item = (OnDeck) parent.getItemAtPosition(position);
				boolean pickAlreadyExists = pickExists(item);
				// A pick is saved only when the row allows it and its batter has no open pick; any
				// other tap does nothing.
				if (item.isPickAllowed && !pickAlreadyExists) {
					if (inFromLeft != null) {
						showRapidFireTooLongDialog = false;
						inFromLeft.cancel();
					}
					// The list stays hidden while the save runs, and it returns only through
					// getOnDeckList after a failed save.
					onDeckListView.setVisibility(View.GONE);
					setOnDeckItem(item);
				}
				// The guard is released straight away because setOnDeckItem only starts a service
				// and does not wait for the reply.
				allowUserPick = true;
			}
		});

		onDeckListView.setVisibility(View.VISIBLE);

		// The countdown restarts on every display of a non-live list, including after Reload.
		if (!challenge.IsLive) startPickCountdown();
	}

	/**
	 * Hides the list and the countdown and shows progress until the reply arrives in
	 * onGetOnDeckListEvent; does nothing when the fragment is detached.
	 */
	private void getOnDeckList() {
		if (getActivity() == null) return;

		toggleProgress(true);

		onDeckListView.setVisibility(View.GONE);
		rapidFirePickCountdownContainer.setVisibility(View.GONE);

		Intent onDeckReq = PriratoApiService.getOnDeckListIntent(getActivity(),
				challenge.ChallengeId,
				challenge.SeasonId);
		getActivity().startService(onDeckReq);
	}

	private void setOnDeckItem(OnDeck item) {
		Pick pickReq = new Pick();
		pickReq.ChallengeId = challenge.ChallengeId;
		pickReq.ChallengerId = challenge.ChallengerId;
		// Live challenges save the pick as on deck, and non-live ones save it as at bat.
		pickReq.PickStatus = (challenge.getIsLive()) ? Pick.STATUS_ON_DECK : Pick.STATUS_AT_BAT;
		pickReq.seasonId = challenge.SeasonId;
		pickReq.UserId = datastore.getPriratoUser().UserId;

		pickReq.RGameId = item.realGameId;
		pickReq.RAtBatNum = item.atBatNum;
		pickReq.RInningHalf = item.inningHalf;
		pickReq.RInningNum = item.inningNum;
		pickReq.PitcherPlayerId = item.pitcherPlayerId;
		pickReq.BatterPlayerId = item.batterPlayerId;
		if (userVerification != null) pickReq.VerificationId = userVerification.verificationId;

		// Apply-all is used only for live challenges when the switch preference is on; otherwise a
		// single pick is saved.
		if (challenge.getIsLive() && datastore.getOnDeckApplyAll()) {
			savePickApplyAll(pickReq);
		} else {
			savePick(pickReq);
		}
	}

	/**
	 * Returns true when a pick whose status is awaiting, at bat or on deck names the same batter,
	 * compared without regard to case; null picks and null ids are skipped, and a null list gives
	 * false.
	 */
	private boolean pickExists(OnDeck onDeck) {
		if (currentPicks == null) return false;

		for (Pick item : currentPicks) {
			if (item == null || onDeck == null || item.BatterPlayerId == null
					|| onDeck.batterPlayerId == null)
				continue;

			if (item.PickStatus != Pick.STATUS_AWAITING && item.PickStatus != Pick.STATUS_AT_BAT
					&& Pick.STATUS_ON_DECK != item.PickStatus)
				continue;

			if (onDeck.batterPlayerId.equalsIgnoreCase(item.BatterPlayerId)) {
				return true;
			}
		}

		return false;
	}

	private void startPickCountdown() {
		// A pick tapped during an earlier countdown switched the dialog off; this one may show it.
		showRapidFireTooLongDialog = true;
		try {
			inFromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
			inFromLeft.setDuration(RAPID_FIRE_PICK_COUNTDOWN * 1000);
			inFromLeft.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (showRapidFireTooLongDialog) {
						if (getActivity() == null) return;
						// Cancel closes the activity without setting a result. Reload re-enables
						// taps and fetches the list again. Back does not close the dialog, so one
						// of the two is chosen.
						allowUserPick = false;
						new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
								.setTitle(R.string.ondeck_rapid_fire_too_slow_title)
								.setMessage(getString(R.string.ondeck_rapid_fire_too_slow_msg,
										RAPID_FIRE_PICK_COUNTDOWN))
								.setNegativeButton(R.string.btnLabelCancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												getActivity().finish();
												getActivity().overridePendingTransition(
														R.anim.pop_enter_right,
														R.anim.pop_exit_right);
											}
										})
								.setPositiveButton(R.string.btnReload,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												allowUserPick = true;
												getOnDeckList();
											}
										})
								.setCancelable(false)
								.show();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			// The bar slides in over the full 15 seconds, and its end is the deadline that the
			// listener checks.
			rapidFirePickCountdown.startAnimation(inFromLeft);
			rapidFirePickCountdownContainer.setVisibility(View.VISIBLE);
			rapidFirePickCountdown.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Subscribe
	public void onGetOnDeckListEvent(GetOnDeckListEvent event) {
		if (getActivity() == null) return;
		toggleProgress(false);

		if (event == null) {
			showErrorDialog();
			return;
		}

		// A reply that handleErrorRsp flags ends handling here, and unlike the save handlers this
		// one does not fetch the list again.
		if (handleErrorRsp(event.response)) return;

		if (event != null) {
			displayOnDeckList(event.response.returnValue);
		}
	}

	@Subscribe
	public void onSavePickEvent(SavePickEvent event) {
		if (getActivity() == null) return;

		if (event == null) {
			showErrorDialog();
			getOnDeckList();
			return;
		}

		if (handleErrorRsp(event.response)) {
			getOnDeckList();
			return;
		}

		if (event != null) {
			Pick pick = event.response.returnValue;

			AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch,
					R.string.ga_category_make_pick, Integer.toString(challenge.ChallengeId),
					challenge.ChallengerInning);

			AnalyticsUtils.logLocalyticsEvent(getActivity(),
					R.string.ga_category_make_pick,
					challenge.ChallengeId,
					challenge.ChallengerId,
					null,
					null,
					challenge.ChallengerInning,
					pick.PickId,
					null,
					datastore.getPriratoUser().UserId);

			AnalyticsUtils.logBranchEvent(getActivity(),
					R.string.ga_category_make_pick,
					challenge.ChallengeId,
					challenge.ChallengerId,
					null,
					null,
					challenge.ChallengerInning,
					pick.PickId,
					null,
					datastore.getPriratoUser().UserId);

			Intent results = new Intent();
			results.putExtra(ON_DECK_CHOSEN_PICK, PriratoApi.getGson().toJson(pick));
			getActivity().setResult(Activity.RESULT_OK, results);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
		}
	}

	@Subscribe
	public void onSavePickMultiple(SavePickMultipleEvent event) {
		if (getActivity() == null) return;

		if (event == null) {
			showErrorDialog();
			getOnDeckList();
			return;
		}

		if (handleErrorRsp(event.response)) {
			getOnDeckList();
			return;
		}

		if (event != null) {
			List<Integer> pickIds = event.response.returnValue;
			if (pickIds == null || pickIds.isEmpty()) {
				((BaseActivity) getActivity())
						.showErrorDialog("Pick not applied to any open games.");
				getOnDeckList();
				return;
			}

			// The toast reports how many picks were saved, and the result intent carries no pick.
			Toast.makeText(getActivity(),
					getString(R.string.ondeck_multigame_apply_msg, pickIds.size()),
					Toast.LENGTH_SHORT)
					.show();

			Intent results = new Intent();
			getActivity().setResult(Activity.RESULT_OK, results);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Events posted while the fragment is paused reach none of the @Subscribe handlers here.
		PriratoBusProvider.getInstance().unregister(this);
		logScreenEnd();
	}

	@Override
	public void onResume() {
		super.onResume();
		PriratoBusProvider.getInstance().register(this);
		logScreenStart(R.string.ga_screen_on_deck);
	}

	private void savePick(Pick pickRequest) {
		if (getActivity() == null) return;

		Intent savePickReq = PriratoApiService.savePickIntent(getActivity(), pickRequest);
		getActivity().startService(savePickReq);
	}

	private void savePickApplyAll(Pick pickRequest) {
		if (getActivity() == null) return;

		Intent savePickReq = PriratoApiService.savePickMultipleIntent(getActivity(), pickRequest);
		getActivity().startService(savePickReq);
	}

	/**
	 * Builds the arguments onCreate expects: the challenge always, picks only when the list is
	 * non-empty, and the verification only when it is not null.
	 */
	public static Bundle getExtras(Challenge challenge, PickList picks,
								   UserVerification userVerification) {
		Bundle b = new Bundle();
		b.putString(ON_DECK_CHALLENGE, PriratoApi.getGson().toJson(challenge));
		if (picks != null && picks.size() > 0)
			b.putString(ON_DECK_PICKS, PriratoApi.getGson().toJson(picks));

		if (userVerification != null)
			b.putString(ON_DECK_USER_VERIFICATION, PriratoApi.getGson().toJson(userVerification));

		return b;
	}
}
