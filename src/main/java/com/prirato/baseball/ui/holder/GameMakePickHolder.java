/*
 * Shows or collapses a RecyclerView footer row with a title and an action button, and forwards
 * button taps to the adapter's pick callbacks. bind hides the row (width 1, GONE) or restores the
 * width captured at construction. It then picks one of four states, checked in order: reprocessed
 * game, play again, game over, or make next pick. Taps reach onMakeNextPick only when callbacks
 * have been set, and at most once between two bind calls.
 */
package com.prirato.baseball.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.ui.adapter.GamePicksAdapter;

public class GameMakePickHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.footer_text) TextView title;
	@BindView(R.id.footer_btn) ImageView btnAction;

	private GamePicksAdapter.IPickActions callbacks;

	/**
	 * Set by the first accepted tap and cleared only at the start of bind, so further taps before
	 * the row is rebound are ignored.
	 */
	private boolean btnActionInProgress = false;
	/**
	 * Width from the layout params the view had when the holder was created; bind puts it back
	 * after a hidden state has set the width to 1. The view must already carry layout params, or
	 * the constructor throws.
	 */
	private int width;

	public GameMakePickHolder(View view) {
		super(view);
		ButterKnife.bind(this, view);
		width = view.getLayoutParams().width;
	}

	public void bind(boolean visibleState, boolean reprocessedState, Challenge challenge) {

		// Rebinding re-arms the button, so a recycled holder accepts one tap again.
		btnActionInProgress = false;

		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		if (visibleState) {
			layoutParams.width = width;
			itemView.setVisibility(View.VISIBLE);
		} else {
			layoutParams.width = 1;
			itemView.setVisibility(View.GONE);
		}
		itemView.setLayoutParams(layoutParams);

		// The click listener is attached only in the visible state; a hidden row keeps whatever
		// listener an earlier bind left on the button.
		if (visibleState) {

			// The reprocessed flag wins over challenge state, and a null challenge falls through
			// to the make-next-pick state.
			if (reprocessedState) {

				// Every branch sets padding, image, background and title, because a recycled
				// holder may still carry the trophy state's padding and outline background.
				btnAction.setPadding(0, 0, 0, 0);
				btnAction.setImageResource(R.drawable.ic_rescore);
				btnAction.setBackgroundResource(0);
				title.setText(R.string.game_reprocess_game);

			} else if (challenge != null && challenge.getChallengerIsOver()) {

				if (challenge.getCanJoin()) {

					btnAction.setPadding(0, 0, 0, 0);
					btnAction.setImageResource(R.drawable.ic_forward_green_circle);
					btnAction.setBackgroundResource(0);
					title.setText(R.string.game_play_again);

				} else {

					// Only the game-over state insets the icon by default_padding on all four
					// sides so it sits inside the gray circle outline.
					int p = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.default_padding);

					btnAction.setPadding(p, p, p, p);
					btnAction.setImageResource(R.drawable.ic_trophy_green);
					btnAction.setBackgroundResource(R.drawable.bg_circle_gray_outline);
					title.setText(R.string.game_over);

				}
			} else {

				btnAction.setPadding(0, 0, 0, 0);
				btnAction.setImageResource(R.drawable.ic_plus_transparent_circle);
				btnAction.setBackgroundResource(0);
				title.setText(R.string.game_make_next_pick);

			}

			btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With no callbacks the tap is dropped and the flag stays clear, so a later
					// tap can still go through once callbacks are set.
					if (callbacks != null && !btnActionInProgress) {
						btnActionInProgress = true;
						callbacks.onMakeNextPick();
					}
				}
			});
		}
	}

	public void setCallbacks(GamePicksAdapter.IPickActions callbacks) {
		this.callbacks = callbacks;
	}
}
