/*
 * Shows a game's picks as cards, each a third of the screen wide, followed by one footer card for
 * making the next pick. The item count is the number of picks plus one, and the last position is
 * always the footer. addPick, updatePicks and removePick change the list and then decide whether
 * the footer offers a new pick. The active pick id is stored statically in GamePickHolder, and
 * setActivePick refreshes the cards that lose and gain that state.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.model.Pick;
import com.prirato.baseball.model.PickList;
import com.prirato.baseball.ui.holder.GameMakePickHolder;
import com.prirato.baseball.ui.holder.GamePickHolder;

public class GamePicksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Pixels subtracted from each card's one-third screen width.
     */
    private static final int WIDTH_SLOP = 5;
    /**
     * The footer is offered only while fewer than this many picks are live.
     */
    private static final int MAX_LIVE_PICKS = 3;

    public interface IPickActions {
        void pickSelected(Pick pick);
        void onMakeNextPick();
        void animatePickOutcome(Pick pick);
        void pickRemoved(Pick pick);
    }

    private IPickActions callbacks;

    private Context context;
    private PickList picks;
    private boolean isLive;
    private boolean showFooter;
    private int screenWidth;
    private boolean challengerNeedsReprocessing;
    private Challenge challenge;

    public GamePicksAdapter(Context context, IPickActions callbacks) {
        this.context = context;
        this.picks = new PickList();
        this.callbacks = callbacks;

        // The screen width is read once, here, and every card width below is derived from it.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    public void addPick(Pick pick) {
        this.picks.add(pick);
        // The list's client-view pass runs after every content change, as it also does in
        // updatePicks.
        this.picks.massagePicksForClientView();
        // A completed ChallengerStatus on the added pick also hides the footer.
        this.setShowFooter(this.picks.getLiveCount() < MAX_LIVE_PICKS &&
                pick.ChallengerStatus != Challenger.STATUS_COMPLETED);

        this.notifyDataSetChanged();
    }

    public boolean getChallengerNeedsReprocessing() {
        return challengerNeedsReprocessing;
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, so an empty pick list still shows one card.
        return this.picks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 picks the count is 3, so position 2 is the footer.
        if (position >= this.getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }

        return VIEW_TYPE_NORMAL;
    }

    public PickList getPickList() {
        return this.picks;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GamePickHolder) {
            // A pick holder bound past the end of the list is hidden rather than left showing
            // stale data.
            if (position < this.picks.size()) {
                Pick pick = this.picks.get(position);
                ((GamePickHolder) holder).bindPick(this.context, pick, isLive);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        } else if (holder instanceof GameMakePickHolder) {
            // The footer shows reprocessing when either the adapter's own flag or the pick list
            // reports it.
            boolean reprocessing = this.challengerNeedsReprocessing;

            if (this.picks != null) {
                reprocessing = reprocessing || this.picks.challengerNeedsReprocessing();
            }

            ((GameMakePickHolder) holder).bind(
                    this.showFooter,
                    reprocessing,
                    this.challenge);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NORMAL) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.card_item_game_pick, parent, false);

            View card = view.findViewById(R.id.pick_card);
            ViewGroup.LayoutParams params = card.getLayoutParams();
            // Integer division: a 1080-pixel-wide screen gives 1080 / 3 - 5 = 355 pixels per card.
            params.width = screenWidth / 3 - WIDTH_SLOP;
            card.setLayoutParams(params);

            GamePickHolder holder = new GamePickHolder(view);
            holder.setCallbacks(this.callbacks);
            return holder;
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.card_item_game_pick_footer, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The footer takes the same width as a pick card; its root params exist because the
            // view was inflated against the parent.
            params.width = screenWidth / 3 - WIDTH_SLOP;

            view.setLayoutParams(params);
            GameMakePickHolder holder = new GameMakePickHolder(view);
            holder.setCallbacks(this.callbacks);
            return holder;
        }
    }

    public void removePick(int pickId) {
        int pos = this.picks.getPositionForPickId(pickId);

        if (pos < 0) {
            return;
        }

        // If the removed pick is the active one, a neighbour is selected first, while the list
        // still holds it. The previous pick is preferred, then the next one, then null. For [A, B,
        // C], removing A selects B, and removing C selects B.
        if (GamePickHolder.getActivePickId() == pickId && this.callbacks != null) {
            // We're removing, select another pick
            if (pos > 0) {
                this.callbacks.pickSelected(this.getPickList().get(pos - 1));
            } else if (pos < this.getPickList().size() - 1) {
                this.callbacks.pickSelected(this.getPickList().get(pos + 1));
            } else {
                this.callbacks.pickSelected(null);
            }
        }

        this.picks.remove(pos);

        // The removal is announced first, so the change notice below marks the footer's new
        // position.
        this.notifyItemRemoved(pos);

        // Removing a pick can bring the live count back under the limit, which re-enables the
        // footer.
        this.setShowFooter(this.picks.getLiveCount() < MAX_LIVE_PICKS);
    }

    public void setActivePick(int pickId) {
        // The active id is shared through GamePickHolder, so every holder sees the same value.
        int activeId = GamePickHolder.getActivePickId();

        if (activeId == pickId) {
            return;
        }

        GamePickHolder.setActivePickId(pickId);

        // Only an id above 0 counts as a previously active pick whose card needs redrawing.
        if (activeId > 0) {
            int pos = this.picks.getPositionForPickId(activeId);
            this.notifyItemChanged(pos);
        }

        int pos = this.picks.getPositionForPickId(pickId);
        this.notifyItemChanged(pos);
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setChallengerNeedsReprocessing(boolean need) {
        this.challengerNeedsReprocessing = need;
        // The last position is the footer, the only card that shows this flag.
        this.notifyItemChanged(this.getItemCount() - 1);
    }

    public void setIsLive(boolean isLive) {
        // No refresh is triggered; the new value takes effect the next time cards are bound.
        this.isLive = isLive;
    }

    public void setPickList(PickList picks) {
        this.picks = picks;

        if (this.picks == null) {
            this.picks = new PickList();
        }

        this.notifyDataSetChanged();
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
        this.notifyItemChanged(this.getItemCount() - 1);
    }

    public void updatePicks(PickList updatePicks) {
        // Returning early on an empty list also keeps the last-element lookup below in range.
        if (updatePicks == null || updatePicks.size() == 0) {
            return;
        }

        for (Pick update : updatePicks) {
            int pos = this.picks.getPositionForPickId(update.PickId);

            // Updates whose pick id is not in the list are dropped, so this method never adds
            // picks.
            if (pos < 0) {
                continue;
            }

            Pick alreadyGot = this.picks.get(pos);

            // An update is marked for pitch animation when a pitch first appears or its pitchCount
            // differs from the stored pick.
            if (update.Pitch != null && (alreadyGot.Pitch == null ||
                    alreadyGot.Pitch.pitchCount != update.Pitch.pitchCount)) {
                update.doAnimatePitch = true;
            }

            // The stored pick is replaced at the same position, keeping the card order.
            this.picks.remove(pos);

            this.picks.add(pos, update);
        }

        this.picks.massagePicksForClientView();
        // Only the last update's ChallengerStatus decides whether a completed challenger hides the
        // footer.
        Pick lastUpdate = updatePicks.get(updatePicks.size() - 1);
        this.setShowFooter(this.picks.getLiveCount() < MAX_LIVE_PICKS &&
                lastUpdate.ChallengerStatus != Challenger.STATUS_COMPLETED);

        this.notifyDataSetChanged();
    }
}
