/*
 * Shows a two-row box score for one challenge. `newInstance` stores the challenge as JSON in the
 * fragment arguments, and `onCreate` parses it back and reads the picture size string.
 * `onViewCreated` then runs on the views bound in `onCreateView`: it dims the inning headers past
 * the challenge's inning count and fills the leader and second rows. `setBoxscore` may also be
 * called later with another challenge, which replaces the held one and refills the rows. Inning
 * cells and headers are not bound fields; they are found through the activity by resource name.
 */
package com.prirato.baseball.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.util.Lookups;
import com.koushikdutta.ion.Ion;

public class BoxScoreFragment extends BaseFragment {
    /**
     * Argument key under which `newInstance` stores the challenge as a Gson JSON string;
     * `onCreate` reads it back with the same Gson.
     */
    public static final String EXTRA_CHALLENGE = "Prirato:Challenge";

    @BindView(R.id.boxscore_leader_icon) ImageView leaderIcon;
    @BindView(R.id.boxscore_leader_team_name) TextView leaderTeamName;
    @BindView(R.id.boxscore_leader_runs) TextView leaderRuns;
    @BindView(R.id.boxscore_leader_hits) TextView leaderHits;
    @BindView(R.id.boxscore_leader_bases) TextView leaderBases;

    @BindView(R.id.boxscore_other_rank) TextView otherRank;
    @BindView(R.id.boxscore_other_icon) ImageView otherIcon;
    @BindView(R.id.boxscore_other_team_name) TextView otherTeamName;
    @BindView(R.id.boxscore_other_runs) TextView otherRuns;
    @BindView(R.id.boxscore_other_hits) TextView otherHits;
    @BindView(R.id.boxscore_other_bases) TextView otherBases;

    private Challenge challenge;
    /**
     * Replaces the "[0]" token in challenger picture URLs; set in `onCreate`, so it must have run
     * before either row is populated.
     */
    String img140;

    public static BoxScoreFragment newInstance(Challenge challenge) {
        final BoxScoreFragment fragment = new BoxScoreFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_CHALLENGE, PriratoApi.getGson().toJson(challenge));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        // Without this argument `challenge` stays null, and `onViewCreated` leaves every row and
        // header as inflated.
        if (null != args && args.containsKey(EXTRA_CHALLENGE)) {
            challenge = PriratoApi.getGson().fromJson(args.getString(EXTRA_CHALLENGE), Challenge.class);
        }

        img140 = getString(R.string.img140);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View boxscoreView = inflater.inflate(R.layout.fragment_box_score_v3, container, false);

        // Kept in the inherited `unbinder` field so the bindings can be released later.
        unbinder = ButterKnife.bind(this, boxscoreView);

        return boxscoreView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Headers are styled before the rows are filled; both need the view tree in place, which
        // is why this runs here and not in `onCreate`.
        if (null != challenge) {
            setBoxscoreHeaders(challenge);
            setBoxscore(challenge);
        }
    }

    /**
     * Returns early on a null challenge or a detached fragment. The challenge is stored before the
     * challenger checks, so one with a null or empty challenger list still replaces the held
     * challenge but changes no view. After `sortForBoxscore`, index 0 fills the leader row and
     * index 1, if present, the other row; with a single challenger the other row keeps what it
     * showed before.
     */
    public void setBoxscore(Challenge challenge) {
        if (null == challenge) return;
        // Both populate methods look cells up through `getActivity()`, so an attached activity is
        // required.
        if (null == getActivity()) return;

        this.challenge = challenge;

        if (null == this.challenge.Challengers) return;
        if (this.challenge.Challengers.isEmpty()) return;

        this.challenge.Challengers.sortForBoxscore();

        populateLeader(this.challenge.Challengers.get(0));

        if (this.challenge.Challengers.size() > 1) {
            populateOther(this.challenge.Challengers.get(1));
        }
    }

    /**
     * Populate view objects with leader challenge information
     */
    private void populateLeader(Challenger challenger) {
        leaderTeamName.setText(challenger.TeamName);
        // A null picture shows `no_pic` directly. Otherwise "[0]" in the pattern is replaced by
        // `img140` and Ion loads it, showing `no_pic` while loading and on failure.
        if (null != challenger.Pic) {
            final String picture = challenger.Pic.replace("[0]", img140);
            Ion.with(leaderIcon)
                    .placeholder(R.drawable.no_pic)
                    .error(R.drawable.no_pic)
                    .load(picture);
        } else {
            leaderIcon.setImageResource(R.drawable.no_pic);
        }
        leaderRuns.setText(String.format("%d", challenger.Runs));
        leaderHits.setText(String.format("%d", challenger.Hits));
        leaderBases.setText(String.format("%d", challenger.Bases));

        // Fills nine inning cells named `boxscore_leader_1` to `_9` (i=0 gives
        // "boxscore_leader_1"). With six innings recorded, cells 1–6 show their values and 7–9 are
        // blank. A null entry within range shows "0", and a null list blanks all nine.
        for(int i = 0; i < 9; i++) {
            final int cellId = Lookups.getResId(String.format("boxscore_leader_%s", i + 1), R.id.class);
            if (null != challenger.Innings && challenger.Innings.size() > i) {
                if (null != challenger.Innings.get(i)) {
                    // The lookup goes through the activity's view tree, not the fragment's own
                    // view, so these ids must be unique in the activity.
                    final TextView tv = getActivity().findViewById(cellId);
                    tv.setText(String.format("%d", challenger.Innings.get(i)));
                } else {
                    final TextView tv = getActivity().findViewById(cellId);
                    tv.setText("0");
                }
            } else {
                final TextView tv = getActivity().findViewById(cellId);
                tv.setText("");
            }
        }
    }

    /**
     * Populate view objects with other challenge information
     */
    private void populateOther(Challenger challenger) {
        otherTeamName.setText(challenger.TeamName);
        if (null != challenger.Pic) {
            final String picture = challenger.Pic.replace("[0]", img140);
            Ion.with(otherIcon)
                    .placeholder(R.drawable.no_pic)
                    .error(R.drawable.no_pic)
                    .load(picture);
        } else {
            otherIcon.setImageResource(R.drawable.no_pic);
        }

        // The rank is shown only when this row's challenger is the signed-in user from
        // `datastore`. The number comes from the challenge's `ChallengerRank`, not from the
        // challenger; for anyone else the rank is blanked.
        if (challenger.UserId == datastore.getPriratoUser().UserId) {
            otherRank.setText(String.format("%d", challenge.ChallengerRank));
        } else {
            otherRank.setText("");
        }
        otherRuns.setText(String.format("%d", challenger.Runs));
        otherHits.setText(String.format("%d", challenger.Hits));
        otherBases.setText(String.format("%d", challenger.Bases));

        for(int i = 0; i < 9; i++) {
            // Same nine-cell scheme as the leader row, using the ids `boxscore_other_1` to `_9`.
            final int cellId = Lookups.getResId(String.format("boxscore_other_%s", i + 1), R.id.class);
            if (null != challenger.Innings && challenger.Innings.size() > i) {
                if (null != challenger.Innings.get(i)) {
                    final TextView tv = getActivity().findViewById(cellId);
                    tv.setText(String.format("%d", challenger.Innings.get(i)));
                } else {
                    final TextView tv = getActivity().findViewById(cellId);
                    tv.setText("0");
                }
            } else {
                final TextView tv = getActivity().findViewById(cellId);
                tv.setText("");
            }
        }
    }

    /**
     * Recolors header `i` (1..9) with the divider color only when `i` exceeds `NumInnings`. For
     * example, `NumInnings` 7 dims headers 8 and 9, while headers 1–7 keep their layout color. A
     * `NumInnings` of 9 or more dims nothing.
     */
    private void setBoxscoreHeaders(Challenge challenge) {
        if (null == getActivity()) return;

        for(int i = 1; i <= 9; i++) {
            if (i > challenge.NumInnings) {
                final int headerId = Lookups.getResId(String.format("boxscore_header_%s", i), R.id.class);
                final TextView tv = getActivity().findViewById(headerId);
                tv.setTextColor(getResources().getColor(R.color.standings_divider));
            }
        }
    }
}
