/*
 * Holds one snapshot of a game's current at-bat, filled from JSON by Gson through the
 * @SerializedName keys. It carries two player groups (atBat* and batter*), the pitcher with season
 * stats and photos, the score, the inning and outs, and the game-over and pick-allowed flags. The
 * getters only read these public fields to build display text: names, batting average and ERA, the
 * start time through DateUtils, and which team bats or pitches based on inningHalf.
 */
package com.prirato.baseball.model;

import android.text.TextUtils;

import com.prirato.baseball.util.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.Date;

public class OnDeck {

	@SerializedName("AtBatFirstName")
	public String atBatFirstName;
	
	@SerializedName("AtBatLastName")
	public String atBatLastName;

	@SerializedName("AtBatNum")
	public int atBatNum;
	
	@SerializedName("AtBatPlayerId")
	public String atBatPlayerId;

	@SerializedName("AwayRuns")
	public int awayRuns;
	
	@SerializedName("AwayTeam")
	public String awayTeam;
	
	@SerializedName("AwayTeamId")
	public String awayTeamId;

	@SerializedName("BatterAVG")
	public double batterAvg;
	
	@SerializedName("BatterFirstName")
	public String batterFirstName;
	
	@SerializedName("BatterHR")
	public int batterHR;
	
	@SerializedName("BatterHand")
	public String batterHand;
	
	@SerializedName("BatterLastName")
	public String batterLastName;

	@SerializedName("BatterMLBAMId")
	public int batterMlbId;

	@SerializedName("BatterPic")
	public String batterPic;
	
	@SerializedName("BatterPlayerId")
	public String batterPlayerId;
	
	@SerializedName("BatterRBI")
	public int batterRBI;

	@SerializedName("DiamondType")
	public int diamondType;

	@SerializedName("EventDate")
	public Date eventDate;
	
	@SerializedName("GameStart")
	public Date gameStart;

	@SerializedName("HomeRuns")
	public int homeRuns;
	
	@SerializedName("HomeTeam")
	public String homeTeam;
	
	@SerializedName("HomeTeamId")
	public String homeTeamId;

	/**
	 * Read by getBatterTeam and getPitcherTeam, which compare it case-insensitively and throw
	 * NullPointerException if it was never set.
	 */
	@SerializedName("InningHalf")
	public String inningHalf;

	@SerializedName("InningNum")
	public int inningNum;

	@SerializedName("IsGameOver")
	public boolean isGameOver;

	@SerializedName("IsPickAllowed")
	public boolean isPickAllowed;

	@SerializedName("OutcomeId")
	public String outcomeId;

	@SerializedName("Outs")
	public int outs;

	@SerializedName("PitcherERA")
	public double pitcherERA;

	@SerializedName("PitcherFirstName")
	public String pitcherFirstName;

	@SerializedName("PitcherHand")
	public String pitcherHand;

	@SerializedName("PitcherLastName")
	public String pitcherLastName;

	@SerializedName("PitcherLosses")
	public int pitcherLosses;

	@SerializedName("PitcherMLBAMId")
	public int pitcherMlbId;

	@SerializedName("PitcherPic")
	public String pitcherPic;

	@SerializedName("PitcherPlayerId")
	public String pitcherPlayerId;

	@SerializedName("PitcherWhip")
	public double pitcherWhip;

	@SerializedName("PitcherWins")
	public int pitcherWins;

	@SerializedName("RGameId")
	public String realGameId;

	@SerializedName("RGameStatus")
	public GameStatus realGameStatus;
	
	@SerializedName("SeasonId")
	public int seasonId;
	
	/**
	 * Unlike the batter and pitcher name getters, an empty or null part is skipped rather than
	 * printed as "null". A first name alone keeps its trailing space, and if both parts are empty
	 * the result is an empty string.
	 */
	public String getAtBatFullName() {
		StringBuilder sb = new StringBuilder();

		if (!TextUtils.isEmpty(atBatFirstName))
			sb.append(atBatFirstName + " ");

		if (!TextUtils.isEmpty(atBatLastName))
			sb.append(atBatLastName);

		return sb.toString();
	}
	
	public String getBatterAvgDisplay() {
		// The pattern has no digit before the point, so a zero integer part is dropped: 0.2857
		// becomes ".286", and 1.0 becomes "1.000".
		DecimalFormat decimalFormat = new DecimalFormat(".000");
		return decimalFormat.format(batterAvg);
	}
	
	public String getBatterFullName() {
		// String.format prints a null part as the text "null", so a missing first name gives
		// "null" followed by a space and the last name.
		return String.format("%s %s", batterFirstName, batterLastName);
	}
	
	public String getBatterTeam() {
		// "T" in any case selects the away team, and every other value selects the home team.
		return inningHalf.equalsIgnoreCase("T") ? awayTeam : homeTeam;
	}
	
	public String getGameStartNiceDisplay() {
		// Prefixes the time text that DateUtils builds from gameStart. Any handling of a null
		// gameStart is left to that helper.
		return String.format("First Pitch @ %s", DateUtils.dateToNiceTimeString(gameStart));
	}

	public String getPitcherEraDisplay() {
		// Always keeps two decimals and at least one integer digit: 3.456 becomes "3.46", and 0
		// becomes "0.00".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(pitcherERA);
	}

	public String getPitcherFullName() {
		return String.format("%s %s", pitcherFirstName, pitcherLastName);
	}

	public String getPitcherTeam() {
		// Checks for "B" rather than "T": "B" selects the away team, and any other value, "T"
		// included, selects the home team.
		return inningHalf.equalsIgnoreCase("B") ? awayTeam : homeTeam;
	}
}
