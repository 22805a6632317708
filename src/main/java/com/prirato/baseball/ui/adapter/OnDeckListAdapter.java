/*
 * Turns each OnDeck entry into a row showing the game's teams, inning, base diamond, outs, and
 * either the current at-bat or the game start. When an entry allows picks, the row also shows
 * batter and pitcher details and the add-pick button. An overlay marks batters who already have an
 * active pick in the separate picks list. The setters for the two lists store them independently
 * and turn null into empty, but they do not call notifyDataSetChanged, so the caller must do that
 * after changing either list. Rows are inflated once and then reused through a ViewHolder kept in
 * the view tag.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirato.baseball.R;
import com.prirato.baseball.model.OnDeck;
import com.prirato.baseball.model.Pick;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * On Deck List View Adapter
 */
public class OnDeckListAdapter extends BaseAdapter
{
    private Context              context;
    private List<OnDeck>         onDecks;
    /**
     * The picks list is read only by pickExists, to decide whether a row shows the picked overlay.
     */
    private List<Pick>           picks;

    public OnDeckListAdapter(Context context, List<OnDeck> onDecks, List<Pick> picks)
    {
        this.context = context;
        setOnDeckList(onDecks);
        setPickList(picks);
    }

    /**
     * Maps diamond values 0 to 7 to one drawable each; any other value falls back to the 0 image
     * instead of failing.
     */
    private int getDiamondTypeIconId(int diamondType)
    {
        switch (diamondType)
        {
            case 0: return R.drawable.diamond_light_0;
            case 1: return R.drawable.diamond_light_1;
            case 2: return R.drawable.diamond_light_2;
            case 3: return R.drawable.diamond_light_3;
            case 4: return R.drawable.diamond_light_4;
            case 5: return R.drawable.diamond_light_5;
            case 6: return R.drawable.diamond_light_6;
            case 7: return R.drawable.diamond_light_7;
            default: return R.drawable.diamond_light_0;
        }
    }

    /**
     * "T" in any letter case selects inning_t, and every other value selects inning_b; a null
     * value throws NullPointerException.
     */
    private int getInningHalfIconId(String inningHalf)
    {
        if (inningHalf.equalsIgnoreCase("T"))
        {
            return R.drawable.inning_t;
        }
        return R.drawable.inning_b;
    }

    /**
     * Returns true when some pick whose status is awaiting, at bat or on deck has the same batter
     * id as the entry, compared ignoring case. For example, batter "ab12" matches an awaiting pick
     * for "AB12". Picks with any other status, or with a null id, never match.
     */
    private boolean pickExists(OnDeck onDeck)
    {
        if (picks == null)
        {
            return false;
        }

        for (Pick pick : picks)
        {
            if (pick != null && onDeck != null && pick.BatterPlayerId != null && onDeck.batterPlayerId != null)
            {
                if (pick.PickStatus == Pick.STATUS_AWAITING || pick.PickStatus == Pick.STATUS_AT_BAT || pick.PickStatus == Pick.STATUS_ON_DECK)
                {
                    if(onDeck.batterPlayerId.equalsIgnoreCase( pick.BatterPlayerId ))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getCount()
    {
        return onDecks.size();
    }

    @Override
    public OnDeck getItem(int position)
    {
        return onDecks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids describe slots in the list rather than particular
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final OnDeck onDeck = getItem(position);
        final ViewHolder holder;

        if (convertView == null)
        {
            // Inflating against the parent without attaching applies the parent's layout params;
            // the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate( R.layout.list_item_on_deck_recycler, parent, false);
            holder = new ViewHolder();

            holder.container = convertView.findViewById(R.id.ondeck_container);
            holder.batterAvg = convertView.findViewById(R.id.ondeck_batter_avg);
            holder.batterIcon = convertView.findViewById(R.id.ondeck_batter_icon);
            holder.batterLR = convertView.findViewById(R.id.ondeck_batter_lr);
            holder.batterName = convertView.findViewById(R.id.ondeck_batter_name);
            holder.diamondIcon = convertView.findViewById(R.id.ondeck_game_diamond);
            holder.gameOuts = convertView.findViewById(R.id.ondeck_real_game_outs);
            holder.gameStartAtbat = convertView.findViewById(R.id.ondeck_at_bat);
            holder.inningHalfIcon = convertView.findViewById(R.id.ondeck_inning_half_icon);
            holder.inningNum = convertView.findViewById(R.id.ondeck_inning_num);
            holder.pitcherEra = convertView.findViewById(R.id.ondeck_pitcher_era);
            holder.pitcherLR = convertView.findViewById(R.id.ondeck_pitcher_lr);
            holder.pitcherName = convertView.findViewById(R.id.ondeck_pitcher_name);
            holder.teamsSummary = convertView.findViewById(R.id.ondeck_real_game_score);
            holder.pickedOverlay = convertView.findViewById(R.id.ondeck_in_game_overlay);
            holder.btnAddPick = convertView.findViewById(R.id.ondeck_btn_add_pick);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Pick-allowed games show the score, for example "AWY 3-2 HOM"; other games show only "AWY
        // - HOM".
        String teamsSummary = "";
        if (onDeck.isPickAllowed)
        {
            teamsSummary = String.format("%s %s-%s %s", onDeck.awayTeam, onDeck.awayRuns, onDeck.homeRuns, onDeck.homeTeam);
        }
        else
        {
            teamsSummary = String.format("%s - %s", onDeck.awayTeam, onDeck.homeTeam);
        }
        holder.teamsSummary.setText(teamsSummary);
        holder.inningHalfIcon.setImageResource(getInningHalfIconId(onDeck.inningHalf));
        holder.inningNum.setText(Integer.toString(onDeck.inningNum));
        holder.diamondIcon.setImageResource(getDiamondTypeIconId(onDeck.diamondType));
        // For example, outs 2 produces the text "2 OUTS".
        holder.gameOuts.setText(Integer.toString(onDeck.outs) + " OUTS");

        // Past the first at-bat, show the current batter; otherwise show the game start
        if (onDeck.atBatNum > 1)
        {
            if (!TextUtils.isEmpty(onDeck.getAtBatFullName()))
            {
                holder.gameStartAtbat.setText(String.format("AB: %s", onDeck.getAtBatFullName().toUpperCase()));
            }
            else
            {
                // The text is cleared so that a recycled row does not keep an earlier entry's
                // batter name.
                holder.gameStartAtbat.setText("");
            }

        }
        else
        {
            // Upper-casing with Locale.US keeps letters unchanged on devices whose default locale
            // has its own case rules.
            holder.gameStartAtbat.setText(onDeck.getGameStartNiceDisplay().toUpperCase(Locale.US));
        }

        // Container, inning, diamond, outs and overlay visibility are set in both branches, so a
        // recycled row does not keep the previous entry's state.
        if (onDeck.isPickAllowed)
        {
            holder.container.setVisibility(View.VISIBLE);
            holder.btnAddPick.setVisibility(View.VISIBLE);
            holder.inningHalfIcon.setVisibility(View.VISIBLE);
            holder.inningNum.setVisibility(View.VISIBLE);
            holder.diamondIcon.setVisibility(View.VISIBLE);
            holder.gameOuts.setVisibility(View.VISIBLE);

            // Ion loads the batter photo asynchronously, showing no_pic while it loads and when
            // the load fails.
            Ion.with(holder.batterIcon).placeholder(R.drawable.no_pic).error(R.drawable.no_pic).load(onDeck.batterPic);
            holder.batterName.setText(onDeck.getBatterFullName() + " - " + onDeck.getBatterTeam());
            holder.batterLR.setText(onDeck.batterHand);
            holder.batterAvg.setText("BA: " + onDeck.getBatterAvgDisplay());

            holder.pitcherName.setText(onDeck.getPitcherFullName() + " - " + onDeck.getPitcherTeam());
            holder.pitcherLR.setText(onDeck.pitcherHand);
            holder.pitcherEra.setText("ERA: " + onDeck.getPitcherEraDisplay());

            if (pickExists(onDeck))
            {
                holder.pickedOverlay.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.pickedOverlay.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.container.setVisibility(View.GONE);
            holder.inningHalfIcon.setVisibility(View.GONE);
            holder.inningNum.setVisibility(View.GONE);
            holder.diamondIcon.setVisibility(View.GONE);
            // Outs become INVISIBLE rather than GONE, so the view keeps its space while the other
            // game views collapse.
            holder.gameOuts.setVisibility(View.INVISIBLE);

            holder.pickedOverlay.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Null becomes an empty list so that getCount and getItem stay valid; the caller must redraw
     * afterwards.
     */
    public void setOnDeckList(List<OnDeck> onDecks)
    {
        this.onDecks = onDecks;
        if (this.onDecks == null)
        {
            this.onDecks = new ArrayList<>();
        }
    }

    public void setPickList(List<Pick> picks)
    {
        this.picks = picks;
        if (this.picks == null)
        {
            this.picks = new ArrayList<>();
        }
    }

    /**
     * A static holder keeps no reference to the adapter.
     */
    static class ViewHolder
    {
        public LinearLayout container;
        public ImageView    inningHalfIcon;
        public TextView     inningNum;
        public ImageView    diamondIcon;
        public TextView     gameOuts;
        public ImageView    btnAddPick;
        public TextView     gameStartAtbat;
        public TextView     teamsSummary;
        public TextView     pitcherName;
        public TextView     pitcherEra;
        public TextView     pitcherLR;
        public TextView     batterName;
        public TextView     batterLR;
        public TextView     batterAvg;
        public ImageView    batterIcon;
        public TextView     pickedOverlay;
    }
}
