/*
 * One player's entry in a challenge: scoring totals, per-inning values, rank, winnings, profile
 * details and a status code.
 */
package com.prirato.baseball.model;

import java.util.Date;
import java.util.List;

public class Challenger {
	
	public static final int VIEW_TYPE_USER = 0; 
	public static final int VIEW_TYPE_LEADERBOARD = 1; 

	public static final int STATUS_PENDING = 0;
	public static final int STATUS_ACCEPTED = 1;
	public static final int STATUS_COMPLETED = 2;

	/**
	 * Statuses run from -4 to 2. The negative values cover rejection, concession and the two
	 * reprocessing states.
	 */
	public static final int STATUS_REPROCESSED = -3;

	public static final int STATUS_CONCEDED = -2;

	public static final int STATUS_REJECTED = -1;
	
	public static final int STATUS_NEEDS_REPROCESSING = -4;

	public int		Attempt;

	public int		Bases;

	public int		ChallengeId;

	public Date		ChallengeStart;

	public int		ChallengerId;

	public int		ChallengerInning;

	public int		ChallengerStatus;

	public int		Errors;

	public String	FirstName;

	/**
	 * Starts as VIEW_TYPE_LEADERBOARD; the only other defined value is VIEW_TYPE_USER.
	 */
	public int		gameStandingViewType = VIEW_TYPE_LEADERBOARD;

	public int		Hits;

	public int		Inning;

	public List<Integer> Innings;

	public String	LastName;

	public int		Outs;

	public String	Pic;

	public int		Points;

	public int		Rank;

	public int		Runs;

	public String	TeamName;

	public int		UserId;

	public int		UserNotificationType;

	public double	Winnings;
	
}
