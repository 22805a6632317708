/*
 * Connects a GameStandingsChallengerHolder to the views of its row layout and later releases them.
 * The constructor looks up each required view by id and assigns it to the holder's package-private
 * field. unbind nulls those fields and its own reference so the views can be collected.
 * ButterKnife.bind in the holder finds this class by its name, so the class and field names must
 * stay in step with the holder.
 */
package com.prirato.baseball.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirato.baseball.R;

public class GameStandingsChallengerHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled; it is null once unbind has run, which is how a second unbind is
     * detected.
     */
    private GameStandingsChallengerHolder target;

    @UiThread
    public GameStandingsChallengerHolder_ViewBinding(GameStandingsChallengerHolder target, View source) {
        this.target = target;

        target.rankView = Utils.findRequiredViewAsType(source, R.id.game_standings_rank, "field 'rankView'", TextView.class);
        target.teamIcon = Utils.findRequiredViewAsType(source, R.id.game_standings_team_icon, "field 'teamIcon'", ImageView.class);
        target.teamName = Utils.findRequiredViewAsType(source, R.id.game_standings_team_name, "field 'teamName'", TextView.class);
        target.inning1 = Utils.findRequiredViewAsType(source, R.id.game_standings_1, "field 'inning1'", TextView.class);
        target.inning2 = Utils.findRequiredViewAsType(source, R.id.game_standings_2, "field 'inning2'", TextView.class);
        target.inning3 = Utils.findRequiredViewAsType(source, R.id.game_standings_3, "field 'inning3'", TextView.class);
        target.inning4 = Utils.findRequiredViewAsType(source, R.id.game_standings_4, "field 'inning4'", TextView.class);
        target.inning5 = Utils.findRequiredViewAsType(source, R.id.game_standings_5, "field 'inning5'", TextView.class);
        target.inning6 = Utils.findRequiredViewAsType(source, R.id.game_standings_6, "field 'inning6'", TextView.class);
        target.inning7 = Utils.findRequiredViewAsType(source, R.id.game_standings_7, "field 'inning7'", TextView.class);
        target.inning8 = Utils.findRequiredViewAsType(source, R.id.game_standings_8, "field 'inning8'", TextView.class);
        target.inning9 = Utils.findRequiredViewAsType(source, R.id.game_standings_9, "field 'inning9'", TextView.class);
        target.runsView = Utils.findRequiredViewAsType(source, R.id.game_standings_runs, "field 'runsView'", TextView.class);
        target.hitsView = Utils.findRequiredViewAsType(source, R.id.game_standings_hits, "field 'hitsView'", TextView.class);
        target.basesView = Utils.findRequiredViewAsType(source, R.id.game_standings_bases, "field 'basesView'", TextView.class);
        target.footerView = Utils.findRequiredView(source, R.id.game_standings_footer, "field 'footerView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        GameStandingsChallengerHolder target = this.target;
        // The reference is read and cleared before the fields are nulled, so calling unbind twice
        // throws instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every view field set by the constructor is cleared here, so a field added to the holder
        // must be added to both lists.
        target.rankView = null;
        target.teamIcon = null;
        target.teamName = null;
        target.inning1 = null;
        target.inning2 = null;
        target.inning3 = null;
        target.inning4 = null;
        target.inning5 = null;
        target.inning6 = null;
        target.inning7 = null;
        target.inning8 = null;
        target.inning9 = null;
        target.runsView = null;
        target.hitsView = null;
        target.basesView = null;
        target.footerView = null;
    }
}
