/*
 * Fills a RecyclerView with one row per LeaderboardStats and adds a sticky season header over each
 * run of rows with equal seasonId. onBindViewHolder decides for each row whether it belongs to the
 * current user, and StatsViewHolder.bindStats formats the numbers, loads the picture through Ion
 * and sets the row background. The header id and the header text both come from the stats at the
 * same position. The list should therefore keep each season's rows together.
 */
package com.prirato.baseball.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirato.baseball.R;
import com.prirato.baseball.model.LeaderboardStats;
import com.prirato.baseball.model.User;
import com.prirato.baseball.widget.CircleImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.koushikdutta.ion.Ion;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard rows, one per LeaderboardStats, under a sticky header per season. The current
 * user's rows are highlighted. The row shows the same fields as LeaderboardFragment's user panel.
 */
public class LeaderboardRecyclerAdapter extends RecyclerView.Adapter<LeaderboardRecyclerAdapter.StatsViewHolder>
        implements StickyRecyclerHeadersAdapter<LeaderboardRecyclerAdapter.HeaderViewHolder> {

    /**
     * May be null; no row is then highlighted.
     */
    private User currentUser;
    /**
     * Starts empty, so the count and the header lookups work before setStatsList is called; a list
     * that is passed in is kept as it is, not copied.
     */
    private List<LeaderboardStats> statsList = new ArrayList<>();

    public LeaderboardRecyclerAdapter(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Null is stored as an empty list.
     */
    public void setStatsList(List<LeaderboardStats> statsList) {
        this.statsList = (statsList == null) ? new ArrayList<LeaderboardStats>() : statsList;
        notifyDataSetChanged();
    }

    @Override
    public StatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leaderboard, parent, false);
        return new StatsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatsViewHolder holder, int position) {
        LeaderboardStats stats = statsList.get(position);
        // A guest is never highlighted, even when the ids match.
        boolean isCurrentUser = currentUser != null && !currentUser.isGuest() && stats.userId == currentUser.UserId;
        holder.bindStats(stats, isCurrentUser);
    }

    @Override
    public int getItemCount() {
        return statsList.size();
    }

    // region Sticky headers
    @Override
    public long getHeaderId(int position) {
        // Rows with the same seasonId that sit next to each other share one header; a season that
        // appears in two separate runs gets two headers.
        return statsList.get(position).seasonId;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leaderboard_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        String season = statsList.get(position).season;
        // A null or empty season name shows as blank text rather than the word null.
        holder.season.setText(TextUtils.isEmpty(season) ? "" : season);
    }
    // endregion

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView season;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            season = itemView.findViewById(R.id.leaderboard_header_season);
        }
    }

    public static class StatsViewHolder extends RecyclerView.ViewHolder {
        TextView rank;
        CircleImageView icon;
        TextView teamName;
        TextView winnings;
        TextView avg;
        TextView runs;
        TextView hits;
        TextView homeRuns;
        TextView bases;

        public StatsViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.leaderboard_row_rank);
            icon = itemView.findViewById(R.id.leaderboard_row_icon);
            teamName = itemView.findViewById(R.id.leaderboard_row_team_name);
            winnings = itemView.findViewById(R.id.leaderboard_row_winnings);
            avg = itemView.findViewById(R.id.leaderboard_row_avg);
            runs = itemView.findViewById(R.id.leaderboard_row_runs);
            hits = itemView.findViewById(R.id.leaderboard_row_hits);
            homeRuns = itemView.findViewById(R.id.leaderboard_row_home_runs);
            bases = itemView.findViewById(R.id.leaderboard_row_bases);
        }

        void bindStats(LeaderboardStats stats, boolean isCurrentUser) {
            // "#,###" groups thousands and prints no decimals, so 1234567 is shown as
            // "$1,234,567".
            DecimalFormat df = new DecimalFormat("#,###");
            rank.setText(String.format("%d", stats.rank));

            String imageUrl = "";
            // The picture URL is a template whose "[0]" is replaced by the img140 string; a null
            // picture leaves an empty URL, and the row then relies on the no_pic placeholder and
            // error images.
            if (stats.pic != null) {
                imageUrl = stats.pic.replace("[0]", itemView.getContext().getString(R.string.img140));
            }
            Ion.with(icon)
                    .placeholder(R.drawable.no_pic)
                    .error(R.drawable.no_pic)
                    .load(imageUrl);

            teamName.setText(stats.teamName);
            winnings.setText(String.format("$%s", df.format(stats.totalWinnings)));
            avg.setText(stats.avgTxt);
            runs.setText(String.format("%d", stats.runs));
            hits.setText(String.format("%d", stats.hits));
            homeRuns.setText(String.format("%d", stats.hrs));
            bases.setText(String.format("%d", stats.bases));

            // Rows are recycled, so both branches set the background.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                    isCurrentUser ? R.color.leaderboard_row_user : R.color.white));
        }
    }
}
