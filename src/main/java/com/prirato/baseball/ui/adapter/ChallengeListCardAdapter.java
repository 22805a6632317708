/*
 * Shows a list of challenges as cards in a RecyclerView. The adapter keeps one ChallengeList:
 * setChallengeList replaces it and addChallengeList appends to it, and both then trigger a full
 * refresh. onCreateViewHolder inflates the card layout into an ItemViewHolder that carries the
 * click listener. onBindViewHolder hands the challenge at each position to bindChallenge, which
 * fills the card's texts, the inning badge and the click handler.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.util.ChallengeDisplayUtils;

public class ChallengeListCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the challenge whose card was tapped.
     */
    public interface IChallengeClickListener {
        void onChallengeClick(Challenge challenge);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.challenge_card)
        CardView card;
        @BindView(R.id.challenge_bg_img)
        ImageView bgImage;
        @BindView(R.id.challenge_player_inning_container)
        FrameLayout playerInningContainer;
        @BindView(R.id.challenge_player_inning)
        TextView playerInning;
        @BindView(R.id.challenge_rank)
        TextView rank;
        @BindView(R.id.challenge_entry_fee)
        TextView entryFee;
        @BindView(R.id.challenge_sport)
        TextView sport;
        @BindView(R.id.challenge_detail)
        TextView detail;
        @BindView(R.id.challenge_number)
        TextView challengeNumber;

        Context context;
        String[] bgImages;
        IChallengeClickListener listener;

        /**
         * Binds the view fields through ButterKnife before anything else, because the colour
         * filter below is applied to bgImage.
         */
        public ItemViewHolder(View itemView, Context context, IChallengeClickListener listener) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            this.context = context;
            this.listener = listener;

            bgImages = context.getResources().getStringArray(R.array.baseball_bg_list);

            // A saturation of 0 renders the background image in grey. It is set once per holder,
            // so every challenge later bound to it keeps the same filter.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            bgImage.setColorFilter(filter);
        }

        public void bindChallenge(final Challenge challenge) {
            sport.setText(challenge.Title);

            // Practice challenges show a fixed upper-case label, and others show a formatted rank
            // with the number of challengers. setAllCaps is set in both branches because a
            // recycled holder may still carry the other branch's setting.
            if (challenge.isPracticeOpenChallenge()) {
                rank.setText(R.string.practice_label);
                rank.setAllCaps(true);
            } else {
                rank.setText(context.getString(R.string.challengelist_rank,
                        challenge.ChallengerRank,
                        challenge.NumChallengers));
                rank.setAllCaps(false);
            }

            // Non-live challenges get an empty string, which also clears any fee left on a
            // recycled card.
            entryFee.setText(challenge.getIsLive() ? ChallengeDisplayUtils.getEntryFeeDisplay(context, challenge) : "");
            detail.setText(ChallengeDisplayUtils.getDetailDisplay(context, challenge));

            // If the player isn't entered in the challenge or it is already over, don't show the inning
            if (challenge.ChallengerId <= 0 || challenge.getChallengerIsOver() ||
                    challenge.getChallengeIsOver()) {
                playerInningContainer.setVisibility(View.GONE);
            } else {
                // An inning of 0 is shown as 1. For example, ChallengerInning 0 displays "1" and
                // ChallengerInning 5 displays "5".
                int inning = challenge.ChallengerInning != 0 ? challenge.ChallengerInning : 1;

                playerInningContainer.setVisibility(View.VISIBLE);
                playerInning.setText(String.format("%d", inning));
            }

            challengeNumber.setText(itemView.getContext()
                    .getString(R.string.challengelist_contest_num, challenge.ChallengeId));

            // A new listener is attached on every bind, capturing this challenge, so a recycled
            // card reports the challenge it currently shows.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, taps on the card are ignored.
                    if (listener != null) {
                        listener.onChallengeClick(challenge);
                    }
                }
            });
        }
    }

    ChallengeList challengeList;
    int maxWidth;
    IChallengeClickListener challengeClickListener;

    public ChallengeListCardAdapter(IChallengeClickListener challengeClickListener) {
        this.challengeList = new ChallengeList();
        this.challengeClickListener = challengeClickListener;
    }

    public void addChallengeList(ChallengeList challenges) {
        // A null or empty list changes nothing and triggers no refresh.
        if (challenges != null && !challenges.isEmpty()) {
            this.challengeList.addAll(challenges);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.challengeList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so every holder reaching this method was made by
        // onCreateViewHolder as an ItemViewHolder.
        Challenge challenge = this.challengeList.get(position);
        ((ItemViewHolder) holder).bindChallenge(challenge);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // still passed so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_challenge, parent, false);
        return new ItemViewHolder(view, parent.getContext(), this.challengeClickListener);
    }

    public void setChallengeList(ChallengeList challenges) {
        // A null argument is replaced by an empty list, so getItemCount and onBindViewHolder never
        // see a null list.
        this.challengeList = challenges;

        if (this.challengeList == null) {
            this.challengeList = new ChallengeList();
        }

        this.notifyDataSetChanged();
    }

}
