/*
 * List of challengers that sorts itself in place for a box score.
 */
package com.prirato.baseball.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChallengerList extends ArrayList<Challenger> {

	// Sort by ascending rank; challengers without a rank go last
	public void sortForBoxscore() {
		if (isEmpty()) {
			return;
		}

		// Unranked entries are rewritten in place to the list size. With 4 entries, a Rank of 0
		// becomes 4 and ties with a real rank 4; the stable sort then keeps their existing order.
		for (Challenger challenger : this) {
			if (0 == challenger.Rank) {
				challenger.Rank = size();
			}
		}
		Collections.sort(this, new Comparator<Challenger>() {
			@Override
			public int compare(Challenger c1, Challenger c2) {
				if (c1.Rank < c2.Rank) {
					return -1;
				} else if (c1.Rank > c2.Rank) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}
}
