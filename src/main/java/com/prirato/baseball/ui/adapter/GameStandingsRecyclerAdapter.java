/*
 * Shows challenger rows in a parallax list and groups them under sticky headers. getHeaderId maps
 * an adapter position to the challenger's gameStandingViewType, shifting by one when the parallax
 * header takes position 0. The sticky-headers library puts one header over each run of rows with
 * the same id. setChallenge stores the challenge whose inning count decides how many inning labels
 * each header shows, then redraws every row.
 */
package com.prirato.baseball.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.model.ChallengerList;
import com.prirato.baseball.widget.ParallaxRecyclerAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * Standings of one challenge: the parallax challenge header, then the rows that
 * ChallengerListAdapterMethods draws, under a sticky header per group. The group is
 * Challenger.gameStandingViewType: the user's own challengers (VIEW_TYPE_USER) come first, then
 * the challenge's standings (VIEW_TYPE_LEADERBOARD).
 */
public class GameStandingsRecyclerAdapter extends ParallaxRecyclerAdapter<Challenger>
        implements StickyRecyclerHeadersAdapter<GameStandingsRecyclerAdapter.HeaderViewHolder> {

    /**
     * Nine inning columns; label i of a header gets the text i + 1.
     */
    private static final int[] INNING_IDS = {
            R.id.standings_header_1, R.id.standings_header_2, R.id.standings_header_3,
            R.id.standings_header_4, R.id.standings_header_5, R.id.standings_header_6,
            R.id.standings_header_7, R.id.standings_header_8, R.id.standings_header_9};

    /**
     * Null until setChallenge is called; headers then label all nine innings.
     */
    private Challenge challenge;

    public GameStandingsRecyclerAdapter(ChallengerList challengers) {
        super(challengers);
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
        // A full refresh, so headers that are already drawn pick up the new inning count.
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // With the parallax header present, position 0 is that header and position 3 maps to
        // challenger index 2.
        int index = hasHeader() ? position - 1 : position;
        List<Challenger> data = getData();
        // The parallax header and out-of-range positions get -1, a negative id that the
        // sticky-headers library treats as having no header.
        if (index < 0 || data == null || index >= data.size()) {
            return -1;
        }
        return data.get(index).gameStandingViewType;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_game_standings, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The group is worked out again from the position, so the user's group gets the user title
        // and every other group gets the leaderboard title.
        holder.bind(getHeaderId(position) == Challenger.VIEW_TYPE_USER, challenge);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        /**
         * Filled in the same order as INNING_IDS.
         */
        TextView[] innings = new TextView[INNING_IDS.length];

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.standings_header_title);
            for (int i = 0; i < INNING_IDS.length; i++) {
                innings[i] = (TextView) itemView.findViewById(INNING_IDS[i]);
            }
        }

        void bind(boolean isUser, Challenge challenge) {
            title.setText(isUser ? R.string.standings_header_user : R.string.standings_header_leaderboard);
            // innings past the challenge's length stay blank, as in the rows
            int numInnings = (challenge == null || challenge.NumInnings <= 0) ? INNING_IDS.length : challenge.NumInnings;
            for (int i = 0; i < innings.length; i++) {
                innings[i].setText(i < numInnings ? String.valueOf(i + 1) : "");
            }
        }
    }
}
