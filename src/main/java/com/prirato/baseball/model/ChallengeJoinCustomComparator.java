package com.prirato.baseball.model;

import java.util.Comparator;

public class ChallengeJoinCustomComparator implements Comparator<Challenge> {

	public ChallengeJoinCustomComparator() {
	}
	
	/**
	 * IsLive is read directly, so every challenge must have it set first, for example by
	 * getIsLive(), or unboxing null throws. With equal innings, a null EndDate sorts after any
	 * date, and two null EndDates compare as equal.
	 */
	public int compare(Challenge lhs, Challenge rhs) {
		/*
		 * Sorting is done with the following rules:
		 * 
		 * - Live challenges before practice challenges
		 * - Innings #
		 * - EndDate 
		 */
		if ( lhs.IsLive && !rhs.IsLive ) {
			return -1;
		} else if ( rhs.IsLive && !lhs.IsLive ) {
			return 1;
		} else {
			if ( lhs.NumInnings != rhs.NumInnings ) {
				return lhs.NumInnings - rhs.NumInnings;
			} else {
				if ( (null != lhs.EndDate) && (null != rhs.EndDate) ) {
					return lhs.EndDate.compareTo(rhs.EndDate);
				} else {
					return (null == lhs.EndDate ? 1 : 0) - (null == rhs.EndDate ? 1 : 0);
				}
			}
		}
	}
}
