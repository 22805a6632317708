/*
 * Flattens prize tiers into one Prize per winner for display, keeping tier and winner order.
 */
package com.prirato.baseball.model;

import java.util.ArrayList;

public class PrizeList extends ArrayList<Prize> {
	
	public PrizeList convertToWinnerList() {
		
		// Only the first prize decides: if its Winners is null or empty, the list is returned as
		// it is, even when later prizes have winners.
		if (size() == 0 || get(0).Winners == null) {
			return this;
		}

		if (get(0).Winners.size() == 0) {
			return this;
		}

		PrizeList winners = new PrizeList();
		for (Prize prize : this) {
			// a single element list for every winner
			if (prize.Winners != null) {
				for (int i = 0; i< prize.Winners.size(); ++i) {
					Prize winnerPrize = prize.toWinnerPrize(i);
					if (winnerPrize != null) {
						winners.add(winnerPrize);
					}
				}
			}
		}

		return winners;
	}
}
