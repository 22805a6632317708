/*
 * List of challenges with helpers that pick out entries by fee and count the ones the user has
 * finished.
 */
package com.prirato.baseball.model;

import java.util.ArrayList;

public class ChallengeList extends ArrayList<Challenge> {

	/**
	 * Keeps only challenges whose EntryFee is exactly 0.0, in their original order.
	 */
	public ChallengeList filterMoneyChallenges() {
		ChallengeList filtered = new ChallengeList();
		for ( Challenge challenge : this ) {
			if ( 0.0 == challenge.EntryFee ) {
				filtered.add(challenge);
			}
		}
		return filtered;
	}

	public int getCompletedCount() {
		int completedCount = 0;
		for ( Challenge challenge : this ) {
			if ( challenge.getChallengerIsOver() ) {
				++completedCount;
			}
		}
		return completedCount;
	}
}
