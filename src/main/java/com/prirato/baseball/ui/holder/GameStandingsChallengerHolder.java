/*
 * Fills one row of a game standings list from a Challenger: rank, team picture, team name, runs,
 * hits, bases and up to nine inning cells. The constructor binds the row's views through
 * ButterKnife and stores the inning limit and an image size string. bindChallenger then writes
 * every view and calls setInningValue once per inning cell, and it runs again each time the holder
 * is reused for another row.
 */
package com.prirato.baseball.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Challenger;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class GameStandingsChallengerHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.game_standings_rank)
    TextView rankView;
    @BindView(R.id.game_standings_team_icon)
    ImageView teamIcon;
    @BindView(R.id.game_standings_team_name)
    TextView teamName;
    @BindView(R.id.game_standings_1)
    TextView inning1;
    @BindView(R.id.game_standings_2)
    TextView inning2;
    @BindView(R.id.game_standings_3)
    TextView inning3;
    @BindView(R.id.game_standings_4)
    TextView inning4;
    @BindView(R.id.game_standings_5)
    TextView inning5;
    @BindView(R.id.game_standings_6)
    TextView inning6;
    @BindView(R.id.game_standings_7)
    TextView inning7;
    @BindView(R.id.game_standings_8)
    TextView inning8;
    @BindView(R.id.game_standings_9)
    TextView inning9;
    @BindView(R.id.game_standings_runs)
    TextView runsView;
    @BindView(R.id.game_standings_hits)
    TextView hitsView;
    @BindView(R.id.game_standings_bases)
    TextView basesView;
    @BindView(R.id.game_standings_footer)
    View footerView;
    /**
     * Number of innings in the game; cells at positions from this value up to the ninth stay
     * blank.
     */
    int numInnings;
    /**
     * Text that replaces the "[0]" token in a challenger's picture URL, read once from a string
     * resource.
     */
    String imgSize;

    public GameStandingsChallengerHolder(View itemView, int totalInnings) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        numInnings = totalInnings;
        imgSize = itemView.getContext().getString(R.string.img76);
    }

    /**
     * Position is zero-based. The cell is blank when the position lies past numInnings or the list
     * has no entry there, and a null entry shows 0. The blank path returns before the color is
     * set, so the cell keeps whatever color it had before.
     */
    private void setInningValue(TextView v, int position, List<Integer> innings, int outs) {
        if (position >= numInnings || innings == null || innings.isEmpty() || innings.size() <= position) {
            v.setText("");
            return;
        }
        v.setText(innings.get(position) == null ? "0" : String.format("%d", innings.get(position)));
        // The cell is gold while fewer outs than the inning's end count have been recorded, and
        // white otherwise. With 7 outs, position 2 needs 9 outs so it is gold, while position 1
        // needs 6 so it is white.
        v.setTextColor(v.getContext().getResources().getColor(outs < ((position + 1) * 3) ? R.color.Gold : R.color.white));
    }

    public void bindChallenger(Challenger challenger, boolean isLastItem) {
        // A rank of zero or below shows as empty text.
        rankView.setText(challenger.Rank > 0 ? String.format("%d", challenger.Rank) : "");
        String imgURL = challenger.Pic;
        // An empty picture gets a fixed URL instead, and a non-empty one has its size token filled
        // in; any failed load shows no_pic.
        if (TextUtils.isEmpty(imgURL)) {
            imgURL = "http://will.fail";
        } else {
            imgURL = imgURL.replace("[0]", imgSize);
        }
        Ion.with(teamIcon).placeholder(R.drawable.no_pic).error(R.drawable.no_pic).load(imgURL);
        teamName.setText(challenger.TeamName);
        runsView.setText(String.format("%d", challenger.Runs));
        hitsView.setText(String.format("%d", challenger.Hits));
        basesView.setText(String.format("%d", challenger.Bases));
        setInningValue(inning1, 0, challenger.Innings, challenger.Outs);
        setInningValue(inning2, 1, challenger.Innings, challenger.Outs);
        setInningValue(inning3, 2, challenger.Innings, challenger.Outs);
        setInningValue(inning4, 3, challenger.Innings, challenger.Outs);
        setInningValue(inning5, 4, challenger.Innings, challenger.Outs);
        setInningValue(inning6, 5, challenger.Innings, challenger.Outs);
        setInningValue(inning7, 6, challenger.Innings, challenger.Outs);
        setInningValue(inning8, 7, challenger.Innings, challenger.Outs);
        setInningValue(inning9, 8, challenger.Innings, challenger.Outs);
        // The footer shows only under the last row.
        footerView.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
    }
}
