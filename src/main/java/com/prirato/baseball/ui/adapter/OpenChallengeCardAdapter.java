/*
 * Shows open challenges as cards in a RecyclerView. setChallengeList swaps in a whole new list and
 * redraws it. Each ViewHolder binds its views with ButterKnife, greys its background image once,
 * and on each bind fills its text from a Challenge. A tap on a card goes to the listener as
 * onJoinChallenge. Placeholder challenges get a simplified "More Games" card.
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

/**
 * Open Challenge CardView Adapter
 */
public class OpenChallengeCardAdapter extends RecyclerView.Adapter<OpenChallengeCardAdapter.ViewHolder>
{
    ChallengeList challengeList;
    IOpenChallengeListener listener;

    public OpenChallengeCardAdapter(IOpenChallengeListener listener)
    {
        this.listener = listener;
        // Starting with an empty ChallengeList lets getItemCount work before the first
        // setChallengeList call.
        this.challengeList = new ChallengeList();
    }

    @Override
    public int getItemCount()
    {
        return this.challengeList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.bindChallenge(this.challengeList.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_open_challenge, viewGroup, false);
        // Each holder receives the adapter's listener and context at creation time and keeps them
        // for every later bind.
        return new ViewHolder(view, viewGroup.getContext(), this.listener);
    }

    public void setChallengeList(ChallengeList challengeList)
    {
        this.challengeList = challengeList;
        if (this.challengeList == null)
        {
            this.challengeList = new ChallengeList();
        }
        // The list is replaced as a whole, so every card redraws.
        notifyDataSetChanged();
    }

    public interface IOpenChallengeListener
    {
        void onJoinChallenge(Challenge challenge);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.openchallenge_card)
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
        TextView challengeNum;

        String[] bgImages;
        Context context;
        IOpenChallengeListener listener;

        public ViewHolder(View itemView, Context context, IOpenChallengeListener listener)
        {
            super(itemView);
            // Binding must come before the bgImage use below, since it is what fills the @BindView
            // fields.
            ButterKnife.bind(this, itemView);

            this.context = context;
            this.listener = listener;
            this.bgImages = context.getResources().getStringArray(R.array.baseball_bg_list);

            // Grey scale the background image
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 removes all colour. The filter is set once per holder and stays
            // for every challenge the holder later shows.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            this.bgImage.setColorFilter(filter);
        }

        public void bindChallenge(final Challenge challenge)
        {
            // A new listener on every bind captures the challenge shown now, so a recycled card
            // reports the right one; taps are ignored when no listener is set.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                    {
                        listener.onJoinChallenge(challenge);
                    }
                }
            });

            // Placeholder cards show only the title and a fixed "More Games" label. Detail, rank
            // and contest number are cleared and the inning badge is hidden.
            if (!challenge.IsNoMoneyPlaceholder)
            {
                this.sport.setText(challenge.Title);
                this.entryFee.setText(ChallengeDisplayUtils.getEntryFeeDisplay(context, challenge));
                this.detail.setText(ChallengeDisplayUtils.getDetailDisplay(context, challenge));
                this.challengeNum.setText(context.getString(R.string.challengelist_contest_num, challenge.ChallengeId));

                // The inning badge is hidden when there is no challenger (an id of 0 or less), or
                // when either the challenger or the challenge is over.
                if (challenge.ChallengerId <= 0 || challenge.getChallengerIsOver() || challenge.getChallengeIsOver())
                {
                    this.playerInningContainer.setVisibility(View.GONE);
                }
                else
                {
                    int inning = challenge.ChallengerInning;
                    // A ChallengerInning of 0 is displayed as 1; other values are shown as they
                    // are, so 4 is shown as "4".
                    if (inning == 0) inning = 1;

                    this.playerInningContainer.setVisibility(View.VISIBLE);
                    this.playerInning.setText(String.format("%d", inning));
                }
            }
            else
            {
                this.sport.setText(challenge.Title);
                this.entryFee.setText("More\nGames");
                this.detail.setText("");
                this.rank.setText("");
                this.challengeNum.setText("");
                this.playerInningContainer.setVisibility(View.GONE);
            }
        }
    }
}
