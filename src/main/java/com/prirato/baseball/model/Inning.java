/*
 * Per-inning box score for both sides, filled either from JSON or by accumulating Pick results
 * through addPick. Each pick adds to the side named by its inning half.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Inning {

	@SerializedName("AwayBases")
	public int awayBases;

	@SerializedName("AwayDiamondType")
	public int awayDiamondType;

	@SerializedName("AwayErrors")
	public int awayErrors;

	@SerializedName("AwayHits")
	public int awayHits;

	@SerializedName("AwayOuts")
	public int awayOuts;

	@SerializedName("AwayRuns")
	public int awayRuns;

	@SerializedName("ChallengeId")
	public int challengeId;

	@SerializedName("CreatedDate")
	public Date createdDate;

	@SerializedName("HomeBases")
	public int homeBases;

	@SerializedName("HomeDiamondType")
	public int homeDiamondType;

	@SerializedName("HomeErrors")
	public int homeErrors;

	@SerializedName("HomeHits")
	public int homeHits;

	@SerializedName("HomeOuts")
	public int homeOuts;

	@SerializedName("HomeRuns")
	public int homeRuns;

	@SerializedName("InningNum")
    public int inningNum;

	public Inning() {
		init();
	}

	// A top-half pick counts for the away side, with errors charged to the home side
	public void addPick(Pick pick) {
		int runs = pick.Runs;
		int hits = pick.Hits;
		int errors = pick.Errors;
		int outs = pick.Outs;
		int bases = pick.Bases;
		// Any value other than "T", case ignored, counts as the bottom half, and a null
		// VInningHalf throws NullPointerException. For example, a top-half pick with 1 run and 1
		// error adds 1 to awayRuns and 1 to homeErrors.
		if (pick.VInningHalf.equalsIgnoreCase("T")) {
			awayRuns += runs;
			awayHits += hits;
			homeErrors += errors;
			awayOuts += outs;
			awayBases += bases;
		} else {
			homeRuns += runs;
			homeHits += hits;
			awayErrors += errors;
			homeOuts += outs;
			homeBases += bases;
		}
	}

	/**
	 * Zeroes the counters and the inning number. Bases, diamond types and challengeId are not set
	 * here, so on a new object they keep Java's default of 0.
	 */
	private void init() {
		awayErrors = 0;
		awayHits = 0;
		awayOuts = 0;
		awayRuns = 0;
		homeErrors = 0;
		homeHits = 0;
		homeOuts = 0;
		homeRuns = 0;
		inningNum = 0;
	}
}
