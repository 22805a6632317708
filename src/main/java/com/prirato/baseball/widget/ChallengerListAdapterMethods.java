/*
 * Supplies item count, view creation and binding to a ParallaxRecyclerAdapter for a list of
 * challengers. The inning count given at construction goes to every holder it creates, and binding
 * reads whatever list setChallengers last stored.
 */
package com.prirato.baseball.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirato.baseball.R;
import com.prirato.baseball.model.ChallengerList;
import com.prirato.baseball.ui.holder.GameStandingsChallengerHolder;

public class ChallengerListAdapterMethods implements ParallaxRecyclerAdapter.RecyclerAdapterMethods {

	/**
	 * Never null, so getItemCount gives 0 rather than failing.
	 */
	private ChallengerList challengers = new ChallengerList();
	private int numInnings = 0;
	
	public ChallengerListAdapterMethods(int numInnings) {
		super();
		
		this.numInnings = numInnings;
	}

	@Override
	public int getItemCount() {
		return challengers.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		GameStandingsChallengerHolder holder = (GameStandingsChallengerHolder) viewHolder;

		// The second argument is true only for the last row, for example position 4 of 5.
		if (challengers != null && position < challengers.size()) {
			holder.bindChallenger(challengers.get(position), position == challengers.size() - 1);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_game_standings_recycler, viewGroup, false);

		return new GameStandingsChallengerHolder(itemView, numInnings);
	}
	
	/**
	 * Only swaps the reference; nothing here notifies the adapter.
	 */
	public void setChallengers(ChallengerList challengers) {
		this.challengers = challengers;

		if (this.challengers == null)
			this.challengers = new ChallengerList();
	}
}
