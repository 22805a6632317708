/*
 * Renders one pick card in a RecyclerView and runs its animations. The card shows the batter, the
 * pitch or status text, the outcome and outs icons, the real game's teams, score and inning, and
 * the virtual game's inning. A static active pick id shared by every holder sets the highlighted
 * background and decides whether animatePickOutcome fires. bindPick also writes to the Pick it is
 * given: it clears doAnimatePitch, Pitch and Pitches and sets isBindAnimationDone, so each
 * animation plays once per model across rebinds. Click listeners are wired only when setCallbacks
 * was called before bindPick.
 */
package com.prirato.baseball.ui.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Pick;
import com.prirato.baseball.model.Pitch;
import com.prirato.baseball.ui.adapter.GamePicksAdapter;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.baseball.util.Lookups;

public class GamePickHolder extends RecyclerView.ViewHolder{

	@BindView(R.id.pick_container)            FrameLayout   pickContainer;
	@BindView(R.id.pick_at_bat_indicator)     FrameLayout   pickAtBatIndicator;

	// static variable shared by all instances
	static           int          sActivePickId;
	@BindView(R.id.pick_cancel_img)           ImageView     cancelIcon;
	@BindView(R.id.pick_reprocessed_img)      ImageView     reprocessedIcon;
	@BindView(R.id.pick_outcomeIcon)          ImageView     outcomeIcon;
	@BindView(R.id.pick_outs_img)             ImageView     outsIcon;
	@BindView(R.id.pick_vgame_inning)         TextView      vGameInning;
	@BindView(R.id.pitch_detail)              TextView      pitchDetail;
	@BindView(R.id.pitch_outcome)             TextView      pitchOutcome;
	@BindView(R.id.pick_playerName)           TextView      playerName;
	@BindView(R.id.pick_realgame_away_team)   TextView      realGameAwayTeam;
	@BindView(R.id.pick_realgame_home_team)   TextView      realGameHomeTeam;
	@BindView(R.id.pick_realgame_away_score)  TextView      realGameAwayScore;
	@BindView(R.id.pick_realgame_home_score)  TextView      realGameHomeScore;
	@BindView(R.id.pick_realgame_inning)      TextView      realGameInning;
	/**
	 * The last bound pick. Listeners read this field when clicked rather than capturing a value,
	 * so they act on the current pick after the holder is recycled.
	 */
	private   Pick         pick;
	private   GamePicksAdapter.IPickActions callbacks;

	public GamePickHolder(View view) {
		super(view);
		ButterKnife.bind(this, view);
	}

	/**
	 * One listener instance is reused across binds; it shows the dialog for whatever pick is bound
	 * at click time.
	 */
	private View.OnClickListener showReprocessedInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			GamePickHolder.this.showReprocessedInfo(GamePickHolder.this.pick);

		}
	};

	/**
	 * Fades the indicator from alpha 0 to 1 in 500 ms, with 10 reversing repeats. That makes 11
	 * runs, about 5.5 s in all, and since the count is odd it ends fully opaque.
	 */
	private void animateAtBatIndicator(FrameLayout view) {
		view.setVisibility(View.VISIBLE);

		ObjectAnimator tween = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
		tween.setDuration(500);
		tween.setRepeatMode(ValueAnimator.REVERSE);
		tween.setRepeatCount(10);
		tween.start();
	}

	/**
	 * Grows both pitch texts from zero to full size together in 200 ms.
	 */
	private void animateNewPitch(TextView pitchOutcome, TextView pitchDetail) {
		ObjectAnimator scaleOutcomeX = ObjectAnimator.ofFloat(pitchOutcome, "scaleX", 0.0f, 1.0f);
		ObjectAnimator scaleOutcomeY = ObjectAnimator.ofFloat(pitchOutcome, "scaleY", 0.0f, 1.0f);

		ObjectAnimator scaleDetailX = ObjectAnimator.ofFloat(pitchDetail, "scaleX", 0.0f, 1.0f);
		ObjectAnimator scaleDetailY = ObjectAnimator.ofFloat(pitchDetail, "scaleY", 0.0f, 1.0f);

		AnimatorSet set = new AnimatorSet();
		set.setDuration(200);
		set.playTogether(scaleOutcomeX, scaleOutcomeY, scaleDetailX, scaleDetailY);
		set.start();
	}

	/**
	 * Waits 1000 ms, then over 1000 ms fades the pitch texts out while the outcome and outs icons
	 * fade in.
	 */
	private void animateToOutcome(final TextView pitchOutcome, TextView pitchDetail, final ImageView outcomeIcon, ImageView outsIcon) {
		final ObjectAnimator tween1 = ObjectAnimator.ofFloat(pitchOutcome, "alpha", 1, 0);
		final ObjectAnimator tween2 = ObjectAnimator.ofFloat(pitchDetail, "alpha", 1, 0);

		final ObjectAnimator tween3 = ObjectAnimator.ofFloat(outcomeIcon, "alpha", 0.0f, 1.0f);
		final ObjectAnimator tween4 = ObjectAnimator.ofFloat(outsIcon, "alpha", 0.0f, 1.0f);
		// Outs alpha is zeroed now so the icon stays unseen during the start delay rather than
		// showing at its old alpha.
		outsIcon.setAlpha(0.0f);

		tween3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// The caller marks the outcome icon INVISIBLE right after starting this set, so it
				// stays hidden until the delay ends and this start callback shows it.
				outcomeIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.setDuration(1000);
		set.playTogether(tween1, tween2, tween3, tween4);
		set.setStartDelay(1000);
		set.start();
	}

	/**
	 * Read by every holder when it binds, so a change takes effect on each card the next time it
	 * is bound.
	 */
	public static int getActivePickId() {
		return sActivePickId;
	}

	/**
	 * On-deck, canceled and at-bat statuses return the blank drawable before the code is checked.
	 * Otherwise OutcomeId is matched case-insensitively against the listed codes, and a null id or
	 * an unknown code falls back to blank. For example, a completed pick with OutcomeId "hr"
	 * returns outcomes_hr.
	 */
	private int getResourceIdForOutcome(Pick pick) {

		String outcome = (pick.OutcomeId == null) ? "Blank" : pick.OutcomeId;

		int resId = R.drawable.outcomes_blank;

		if (pick.PickStatus == Pick.STATUS_ON_DECK || pick.PickStatus == Pick.STATUS_CANCELED) {
			resId = R.drawable.outcomes_blank;
		} else if (pick.PickStatus == Pick.STATUS_AT_BAT) {
			resId = R.drawable.outcomes_blank;
		} else if (outcome.equalsIgnoreCase("AtBat")) {
			resId = R.drawable.card_now_batting;
		} else if (outcome.equalsIgnoreCase("B")) {
			resId = R.drawable.outcomes_b_int;
		} else if (outcome.equalsIgnoreCase("BB")) {
			resId = R.drawable.outcomes_bb;
		} else if (outcome.equalsIgnoreCase("Canceled")) {
			resId = R.drawable.card_pick_cancelled;
		} else if (outcome.equalsIgnoreCase("CI")) {
			resId = R.drawable.outcomes_ci;
		} else if (outcome.equalsIgnoreCase("D")) {
			resId = R.drawable.outcomes_d;
		} else if (outcome.equalsIgnoreCase("FC")) {
			resId = R.drawable.outcomes_fc;
		} else if (outcome.equalsIgnoreCase("FO")) {
			resId = R.drawable.outcomes_fo;
		} else if (outcome.equalsIgnoreCase("FODP")) {
			resId = R.drawable.outcomes_fodp;
		} else if (outcome.equalsIgnoreCase("GIDP")) {
			resId = R.drawable.outcomes_gidp;
		} else if (outcome.equalsIgnoreCase("GO")) {
			resId = R.drawable.outcomes_go;
		} else if (outcome.equalsIgnoreCase("HBP")) {
			resId = R.drawable.outcomes_hbp;
		} else if (outcome.equalsIgnoreCase("HR")) {
			resId = R.drawable.outcomes_hr;
		} else if (outcome.equalsIgnoreCase("IBB")) {
			resId = R.drawable.outcomes_ibb;
		} else if (outcome.equalsIgnoreCase("K")) {
			resId = R.drawable.outcomes_k;
		} else if (outcome.equalsIgnoreCase("KC")) {
			resId = R.drawable.outcomes_kc;
		} else if (outcome.equalsIgnoreCase("KS")) {
			resId = R.drawable.outcomes_ks;
		} else if (outcome.equalsIgnoreCase("LO")) {
			resId = R.drawable.outcomes_lo;
		} else if (outcome.equalsIgnoreCase("LODP")) {
			resId = R.drawable.outcomes_lodp;
		} else if (outcome.equalsIgnoreCase("OB")) {
			resId = R.drawable.outcomes_ob;
		} else if (outcome.equalsIgnoreCase("OnDeck")) {
			resId = R.drawable.card_on_deck;
		} else if (outcome.equalsIgnoreCase("ROE")) {
			resId = R.drawable.outcomes_roe;
		} else if (outcome.equalsIgnoreCase("S")) {
			resId = R.drawable.outcomes_s;
		} else if (outcome.equalsIgnoreCase("SF")) {
			resId = R.drawable.outcomes_sf;
		} else if (outcome.equalsIgnoreCase("SH")) {
			resId = R.drawable.outcomes_sh;
		} else if (outcome.equalsIgnoreCase("T")) {
			resId = R.drawable.outcomes_t;
		}

		return resId;
	}

	public static void setActivePickId(int pickId) {
		sActivePickId = pickId;
	}

	/**
	 * Prefers the outcome-change message when the old outcome id is non-empty and differs,
	 * ignoring case, from the current one. If not, it checks for an at-bat order change. If
	 * neither applies, the dialog opens with an empty message.
	 */
	private void showReprocessedInfo(Pick pick) {

		String message = "";

		if (!TextUtils.isEmpty(pick.OldOutcomeId) && !pick.OldOutcomeId.equalsIgnoreCase(pick.OutcomeId)) {
			message = itemView.getContext().getString(R.string.game_pick_outcome_change_message, pick.getBatterName(), pick.OldOutcome,
					pick.Outcome);
		} else if (pick.OldVAtBatNum != null && pick.OldVAtBatNum != pick.VAtBatNum) {
			message = itemView.getContext().getString(R.string.game_pick_order_change_message);
		}

		new AlertDialog.Builder(itemView.getContext(), R.style.dialog_prirato)
				.setTitle(R.string.game_pick_outcome_change_title)
				.setMessage(message)
				.setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.show();
	}

	/**
	 * When ignoreHasAnimated is true, the once-only outcome callback for completed picks without
	 * pitch data is skipped, and an at-bat pick's indicator blinks. When it is false, the
	 * indicator never blinks.
	 */
	public void bindPick(final Context context, Pick pick, boolean ignoreHasAnimated) {
		this.pick = pick;

		// The holder is recycled, so the at-bat indicator is reset to hidden before any branch may
		// show it again.
		pickAtBatIndicator.setAlpha(0.0f);
		pickAtBatIndicator.setVisibility(View.GONE);
		itemView.setVisibility(View.VISIBLE);
		if (callbacks != null) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callbacks.pickSelected(GamePickHolder.this.pick);
				}
			});
			cancelIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The cancel icon is hidden at once, before the callback runs, so the user
					// gets feedback right away.
					cancelIcon.setVisibility(View.GONE);
					callbacks.pickRemoved(GamePickHolder.this.pick);
				}
			});
		}

		// Highlighted only when this pick's id equals the shared active id.
		pickContainer.setBackgroundResource((sActivePickId == this.pick.PickId) ? R.drawable.bg_pick_on : R.drawable.bg_pick_off);

		cancelIcon.setVisibility(this.pick.isCancelable() ? View.VISIBLE : View.GONE);

		// The reprocessed icon is shown only when the cancel icon is not; its listener is removed
		// whenever the icon is hidden.
		if (!this.pick.isCancelable() && this.pick.isReprocessed()) {
			reprocessedIcon.setVisibility(View.VISIBLE);
			reprocessedIcon.setOnClickListener(showReprocessedInfoListener);
		} else {
			reprocessedIcon.setVisibility(View.GONE);
			reprocessedIcon.setOnClickListener(null);
		}

		playerName.setText(this.pick.getBatterNameShortened());

		if ((Pick.STATUS_AT_BAT == this.pick.PickStatus) || (Pick.STATUS_COMPLETED == this.pick.PickStatus)) {

			// The single Pitch takes precedence; otherwise the first element of Pitches is used,
			// and an empty or null list means no pitch.
			Pitch pitch = null;
			if (this.pick.Pitch != null) {
				pitch = this.pick.Pitch;
			} else if (this.pick.Pitches != null && !this.pick.Pitches.isEmpty()) {
				pitch = this.pick.Pitches.get(0);
			}

			if (pitch != null) {
				pitchOutcome.setText(pitch.getPitchOutcome());
				pitchDetail.setText(pitch.getPitchName());

				pitchOutcome.setVisibility(View.VISIBLE);
				pitchDetail.setVisibility(View.VISIBLE);

				if (this.pick.doAnimatePitch) {
					// Cleared before animating so a later rebind of the same model does not replay
					// the pop-in.
					this.pick.doAnimatePitch = false;
					animateNewPitch(pitchOutcome, pitchDetail);
				}

				if (this.pick.PickStatus == Pick.STATUS_COMPLETED || pitch.isAtBatOver) {
					// Pitch outcome transitions out, and the outcome transitions in
					if (this.pick.Outs > 0) {
						// Builds a drawable name from the outs count, e.g. a count of 2 gives
						// "outcomes_out_2"; a result of 0 is taken as not found and leaves the
						// previous image.
						int resId = Lookups.getResId(String.format("outcomes_out_%s", this.pick.getShowNumOuts()), R.drawable.class);
						if (resId != 0) {
							outsIcon.setImageDrawable(context.getResources().getDrawable(resId));
						}
					}

					animateToOutcome(pitchOutcome, pitchDetail, outcomeIcon, outsIcon);
					// Made INVISIBLE after the animation is scheduled; the animation's start
					// listener shows the icon again once the 1000 ms delay has passed.
					outcomeIcon.setVisibility(View.INVISIBLE);

					// Dropping the pitch data sends the next bind of this pick into the no-pitch
					// branch, so the outcome transition does not repeat.
					this.pick.Pitch = null;
					this.pick.Pitches = null;

					if (callbacks != null && getActivePickId() == this.pick.PickId) {
						callbacks.animatePickOutcome(this.pick);
					}
				}
			} else {
				// If pick has outcome data, but does not have Pitch or Pitched data.
				if (!ignoreHasAnimated && this.pick.PickStatus == Pick.STATUS_COMPLETED && !this.pick.isBindAnimationDone) {
					if (callbacks != null && getActivePickId() == this.pick.PickId) {
						callbacks.animatePickOutcome(this.pick);
					}
					// Marked done even when this pick is not the active one, so a completed pick
					// fires the outcome callback at most once.
					this.pick.isBindAnimationDone = true;
					pitchDetail.setAlpha(0.0f);
				} else if (this.pick.PickStatus == Pick.STATUS_AT_BAT) {
					pitchOutcome.setVisibility(View.GONE);
					if (ignoreHasAnimated) {
						animateAtBatIndicator(pickAtBatIndicator);
					}

					// The status-label map must hold an entry for this status, because the result
					// is upper-cased directly.
					pitchDetail.setText(Lookups.getPickStatusLabel().get(this.pick.PickStatus).toUpperCase());
					pitchDetail.setVisibility(View.VISIBLE);
					pitchDetail.setAlpha(1.0f);
				} else {
					pitchOutcome.setVisibility(View.GONE);
					pitchDetail.setVisibility(View.GONE);
				}
			}
		} else if (Pick.STATUS_ON_DECK == this.pick.PickStatus || Pick.STATUS_AWAITING == this.pick.PickStatus || Pick.STATUS_CANCELED == this.pick.PickStatus) {

			// The same lookup applies to on-deck, awaiting and canceled statuses, so each of them
			// needs a label entry.
			String detail = Lookups.getPickStatusLabel().get(this.pick.PickStatus).toUpperCase();
			pitchDetail.setText(detail);

			pitchDetail.setVisibility(View.VISIBLE);
			pitchDetail.setAlpha(1.0f);

			pitchOutcome.setVisibility(View.GONE);

		} else {

			pitchOutcome.setVisibility(View.GONE);
			pitchDetail.setVisibility(View.GONE);

		}

		// Set for every status after the branches above; for on-deck, canceled and at-bat picks it
		// is always the blank drawable.
		outcomeIcon.setImageDrawable(context.getResources().getDrawable(getResourceIdForOutcome(this.pick)));

		realGameAwayTeam.setText(this.pick.AwayTeam);
		realGameHomeTeam.setText(this.pick.HomeTeam);

		realGameAwayScore.setText(String.format("%d", this.pick.AwayRuns));
		realGameHomeScore.setText(String.format("%d", this.pick.HomeRuns));

		// The half value is written directly before the number, e.g. a half of "B" and inning 7
		// give "B7".
		realGameInning.setText(String.format("%s%d", this.pick.RInningHalf, this.pick.RInningNum));

		// Runs after any outcome animation is scheduled, so it has the last word on outs
		// visibility: only completed picks with at least one out and a matching drawable show the
		// icon.
		if (Pick.STATUS_COMPLETED == this.pick.PickStatus && this.pick.Outs > 0) {
			int resId = Lookups.getResId(String.format("outcomes_out_%s", this.pick.getShowNumOuts()), R.drawable.class);
			if (resId != 0) {
				outsIcon.setImageDrawable(context.getResources().getDrawable(resId));
				outsIcon.setVisibility(View.VISIBLE);
			} else {
				outsIcon.setVisibility(View.GONE);
			}
		} else {
			outsIcon.setVisibility(View.GONE);
		}

		// The virtual game's inning is shown as an ordinal through ChallengeDisplayUtils, using
		// the item view's context.
		vGameInning.setText(ChallengeDisplayUtils.getNumberAsOrdinal(itemView.getContext(), this.pick.VInningNum));
	}

	/**
	 * Must be called before bindPick; bindPick attaches the card and cancel listeners only when
	 * callbacks are present.
	 */
	public void setCallbacks(GamePicksAdapter.IPickActions callbacks) {
		this.callbacks = callbacks;
	}

}
