/*
 * Challenge record whose status codes and dates drive derived flags: whether a user can still
 * join, whether the challenge or the user's own entry is over, and whether it belongs to the
 * current season. IsLive is computed on first use and then cached.
 */
package com.prirato.baseball.model;

import java.util.Calendar;
import java.util.Date;

public class Challenge {

    /**
     * Negative codes mark challenges that ended without completing; getChallengeIsOver treats them
     * like STATUS_COMPLETED.
     */
    public static final int STATUS_ARCHIVED = -2;
    public static final int STATUS_CANCELLED = -1;

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_COMPLETED = 2;

    public static final int JOIN_STATUS_NOT_ALLOWED = 0;
    public static final int JOIN_STATUS_VERIFICATION_REQUIRED = 10;
    public static final int JOIN_STATUS_NO_VERIFICATION_REQUIRED = 20;

    public int  	Attempt;

	public int		AwardType;

	public double	Balance;

	public int		ChallengeId;

	public int		ChallengerId;

	public int		ChallengerInning;

	public int		ChallengerRank;

	public int		ChallengerStatus;

	public ChallengerList Challengers;

	public Date		CreatedDate;

	public double	CreditBalance;

	public String	Description;

	public int		NumInnings;

	public int		Duration;

	public Date		EndDate;

	public double	EntryFee;

	public boolean	IsAdminCreate;

	public boolean 	IsAvailable;

	/* Computed from SeasonId by getIsLive() when not set */
	public Boolean	IsLive;

	public boolean	IsNoMoneyPlaceholder;

	public boolean	IsPublic;

	public int		JoinStatus;

	public int		MaxAttempts;

	public int		MaxChallengers;

	public int		NumChallengers;

	public PrizeList Prizes;

	public int 		SeasonId;

	public Date		StartDate;

	public int		Status;

	public String 	SubTitle;

	public String	Title;

	public int 		ChallengeType;

	public double 	WithdrawBalance;

	public Date		UpdatedDate;
	
	/**
	 * Joining needs an EndDate that is still in the future, or no EndDate at all. When MaxAttempts
	 * is positive, Attempt must also not exceed it: Attempt 3 with MaxAttempts 3 passes, but 4
	 * does not.
	 */
	public boolean getCanJoin() {
		Date now = new Date();
		if ( MaxAttempts > 0 ) {
			return Attempt <= MaxAttempts
					&& (null == EndDate || EndDate.compareTo(now) > 0);
		} else {
			return (null == EndDate || EndDate.compareTo(now) > 0);
		}
	}
	
	/**
	 * An archived, cancelled or completed Status means over, whatever the dates say. Otherwise a
	 * past EndDate means over, and with no EndDate the challenge never ends by time.
	 */
	public boolean getChallengeIsOver() {
		if ( null != EndDate ) {
			boolean isOver;
			Date now = new Date();
			if ( (STATUS_ARCHIVED == Status) || (STATUS_CANCELLED == Status) || (STATUS_COMPLETED == Status) ) {
				isOver = true;
			} else {
				isOver = EndDate.before(now);
			}
			return isOver;
		} else {
			return (STATUS_ARCHIVED == Status) || (STATUS_CANCELLED == Status) || (STATUS_COMPLETED == Status);
		}
	}
	
	/**
	 * Reads ChallengerStatus rather than Status, and a cancelled entry (-1) does not count as
	 * over.
	 */
	public boolean getChallengerIsOver() {
		return (STATUS_COMPLETED == ChallengerStatus) || (STATUS_ARCHIVED == ChallengerStatus);
	}

	/**
	 * Sets IsLive once, from SeasonId matching the device's current calendar year. Later calls
	 * return that stored value even after the year changes.
	 */
	public boolean getIsLive() {
		if ( null == IsLive ) {
			Calendar cal = Calendar.getInstance();
			IsLive = SeasonId == cal.get(Calendar.YEAR);
		}
		return IsLive;
	}

	public String getNiceTitle() {
		return String.format("%s - %s Innings", Title, NumInnings);
	}

    public boolean isPracticeOpenChallenge() {
        return !getIsLive();
    }
}
