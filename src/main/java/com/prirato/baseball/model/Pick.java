/*
 * Models one user pick on a real at-bat. It holds the game and player context, counts, bases,
 * outcome and status codes, and the pitches seen so far. Gson fills most fields straight from
 * their JSON names. The private start-state fields (s1–s3 player ids, startOuts, showNumOuts) and
 * isFirstPickOfInning are not read from JSON; PickList.massagePicksForClientView computes them
 * from the preceding live pick after sorting. The helper methods derive display strings and answer
 * status questions (cancelable, reprocessed, batter advances) from the current field values.
 */
package com.prirato.baseball.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Pick {

	private static final boolean DEBUG = false;
	public static final String LOG_TAG = "Prirato.Pick";
	
	/**
	 * PickStatus values. The negative ones are picks taken out of play. The ordering 0 to 3
	 * matters: PickCustomComparator sorts higher values first within an inning.
	 */
	public static final int STATUS_CANCELED = -1;
	public static final int STATUS_REMOVED = -2;
	public static final int STATUS_AWAITING = 0;
	public static final int STATUS_ON_DECK = 1;
	public static final int STATUS_AT_BAT = 2;
	public static final int STATUS_COMPLETED = 3;

	@SerializedName("IsFinalPick")
	public boolean isFinalPick;

	public int AwayRuns;
	public String AwayTeam;
	public int Balls;
	public double BatterAVG;
	public String BatterFirstName;
	public String BatterHand;
	public String BatterLastName;
	public int BatterMLBAMId;
	public String BatterPic;
	public String BatterPlayerId;
	public int ChallengeId;
    public int ChallengeType;
	public int ChallengerId;
    public int ChallengerStatus;
	public int Bases;
	public String B1PlayerId;
	public String B2PlayerId;
	public String B3PlayerId;
	public Date CreatedDate;
	/**
	 * End-of-at-bat base state. For live picks, massagePicksForClientView overwrites
	 * EndDiamondType with StartDiamondType because they have no ending yet.
	 */
	public int StartDiamondType;
	public int EndDiamondType;
	public String Details;
	public int Errors;
	public int Hits;

	public Date EventDate;
	public String EventId;
	public int HomeRuns;
	public String HomeTeam;
	public String OldOutcome; // for adjustment
	public String OldOutcomeId; // for adjustment
	public Integer OldVAtBatNum; // for adjustment
	public String Outcome;
	public String OutcomeId;
	public int Outs;
	public int PickId;
	public int PickStatus;
	public Pitch Pitch;
	public double PitcherERA;
	public String PitcherFirstName;
	public String PitcherHand;
	public String PitcherLastName;
	public int PitcherLosses;
	public int PitcherMLBAMId;
	public String PitcherPic;
	public String PitcherPlayerId;
	public int PitcherWins;
	public List<Pitch> Pitches;
	public int RAtBatNum;
	public int RDiamondType;
	public String RGameId;
	public int ROuts;
	public int RInningNum;
	public String RInningHalf;
	public int Runs;
	public int seasonId;
	public int Strikes;
	public Date UpdatedDate;
	public int UserId;
	public int VAtBatNum;
	public int VerificationId;

	public String VInningHalf;
	public int VInningNum;

	public String getBatterAvgDisplay() {
		DecimalFormat decimalFormat = new DecimalFormat(".000");
		return decimalFormat.format(BatterAVG);
	}

	public String getBatterName() {
		return String.format("%s %s", BatterFirstName, BatterLastName);
	}

	public String getBatterNameShortened() {
		// Shortens only past 13 characters. For example, a 7-letter first and 8-letter last name
		// make 16 characters and become initial, period, space and last name. A shortened name
		// needs a non-empty BatterFirstName, or substring throws.
		String name = getBatterName();
		if (name.length() > 13) {
			name = String.format("%s. %s", BatterFirstName.substring(0, 1), BatterLastName);
		}
		return name;
	}

	public String getBatterTeam() {
		// "T" means the away team is batting. Any other value, including "B", gives the home team.
		// A null RInningHalf throws.
		return RInningHalf.equalsIgnoreCase("T") ? AwayTeam : HomeTeam;
	}

	public String getPitcherEraDisplay() {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(PitcherERA);
	}

	public String getPitcherName() {
		return String.format("%s %s", PitcherFirstName, PitcherLastName);
	}

	public String getPitcherTeam() {
		// The mirror of getBatterTeam: "T" gives the home team as pitching, and anything else
		// gives the away team.
		return RInningHalf.equalsIgnoreCase("T") ? HomeTeam : AwayTeam;
	}

	public List<Pitch> getPitches() {
		// Lazily replaces a null list so callers can add to the result. The returned list is the
		// stored field itself, not a copy.
		if (Pitches == null)
			Pitches = new ArrayList<Pitch>();
		return Pitches;
	}
	
	public String getRealGameStatus() {
		// Builds a score line such as "AWY 3 - 2 HOM", with the away team first.
		return String.format("%s %d - %d %s", AwayTeam, AwayRuns, HomeRuns, HomeTeam);
	}
	
	/**
	 * Runners on base when this pick's at-bat started, copied from the previous live pick's B1–B3
	 * during massagePicksForClientView.
	 */
	private String s1PlayerId;
	private String s2PlayerId;
	private String s3PlayerId;

	/**
	 * Outs at the start of this at-bat within the client-side inning, set to 0 or carried from the
	 * previous pick's showNumOuts.
	 */
	private int startOuts;
	public int getStartOuts() {
		return startOuts;
	}
	public void setStartOuts(int startOuts) {
		this.startOuts = startOuts;
	}

	/**
	 * Running outs shown for the inning after this pick, equal to startOuts plus Outs. A value of
	 * 3 on the previous pick starts a new client-side inning.
	 */
	private int showNumOuts;
	public int getShowNumOuts() {
		return showNumOuts;
	}
	public void setShowNumOuts(int showNumOuts) {
		this.showNumOuts = showNumOuts;
	}

	public String getS1PlayerId() {
		return s1PlayerId;
	}
	public void setS1PlayerId(String s1PlayerId) {
		this.s1PlayerId = s1PlayerId;
	}
	
	public String getS2PlayerId() {
		return s2PlayerId;
	}
	public void setS2PlayerId(String s2PlayerId) {
		this.s2PlayerId = s2PlayerId;
	}

	public String getS3PlayerId() {
		return s3PlayerId;
	}
	public void setS3PlayerId(String s3PlayerId) {
		this.s3PlayerId = s3PlayerId;
	}
	
	public boolean doAnimatePitch;
	public boolean isBindAnimationDone;
	
	/**
	 * Set only by massagePicksForClientView, which marks picks that begin a client-side inning.
	 */
	public boolean isFirstPickOfInning = false;
	
	/**
	 * Only picks still waiting or on deck can be canceled. At-bat, completed, canceled and removed
	 * picks return false.
	 */
	public boolean isCancelable() {

		if (PickStatus == STATUS_ON_DECK) {
			return true;
		}
		
		if (PickStatus == STATUS_AWAITING) {
			return true;
		}

		return false;
	}

	public boolean isReprocessed() {
		
		// An empty OldOutcomeId means no adjustment. Otherwise the outcome counts as changed when
		// it differs ignoring case, and a null current OutcomeId counts as different.
		if (!TextUtils.isEmpty(OldOutcomeId) && !OldOutcomeId.equalsIgnoreCase(OutcomeId))
			return true;

		// A non-null OldVAtBatNum means the pick was moved. For example, OldVAtBatNum 4 with
		// VAtBatNum 5 returns true.
		if (OldVAtBatNum != null && OldVAtBatNum.intValue() != VAtBatNum)
			return true;

		return false;
	}
	
	public boolean doesBatterAdvance(){
		// A null OutcomeId is treated as advancing. The other codes match case-insensitively, and
		// any code not listed returns false.
		return (OutcomeId == null
				|| OutcomeId.equalsIgnoreCase("B")
				|| OutcomeId.equalsIgnoreCase("BB") 
				|| OutcomeId.equalsIgnoreCase("D")
				|| OutcomeId.equalsIgnoreCase("HBP")
				|| OutcomeId.equalsIgnoreCase("HR")
				|| OutcomeId.equalsIgnoreCase("IBB")
				|| OutcomeId.equalsIgnoreCase("ROE")
				|| OutcomeId.equalsIgnoreCase("S")
				|| OutcomeId.equalsIgnoreCase("T"));
	}

	public void setPitches(List<Pitch> pitches) {
		Pitches = pitches;
	}
}
