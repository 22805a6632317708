/*
 * One pitch of a pick's at-bat as sent in JSON. It holds the count, the score, the outs, the
 * diamond and the pitch speed and type. Its two getters turn codes into display text through the
 * Lookups maps, and return an empty string for codes those maps do not hold.
 */
package com.prirato.baseball.model;

import com.prirato.baseball.util.Lookups;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Pitch {

	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "Prirato.Pitch";
	
	@SerializedName("AwayRuns")
	public int awayRuns;
	
	@SerializedName("Balls")
	public int balls;
	
	@SerializedName("Details")
	public String details;
	
	@SerializedName("DiamondType")
	public int diamondType;

	@SerializedName("EventDate")
	public Date eventDate;
	
	@SerializedName("EventId")
	public String eventId;

	@SerializedName("HomeRuns")
	public int homeRuns;
	
	@SerializedName("IsAtBatOver")
	public boolean isAtBatOver;
	
	@SerializedName("OutcomeId")
	public String outcomeId;

	@SerializedName("Outs")
	public int outs;

	@SerializedName("PickId")
	public int pickId;

	@SerializedName("PickStatus")
	public int pickStatus;

	@SerializedName("PCount")
	public int pitchCount;
	
	@SerializedName("PitchType")
	public String pitchType;

	@SerializedName("RGameId")
	public String realGameId;

	@SerializedName("Runs")
	public int runs;

	@SerializedName("Speed")
	public int speed;
	
	@SerializedName("Strikes")
	public int strikes;

	public String getPitchName() {
		// The key is outcomeId, not pitchType. An unknown or null key gives "" and no exception.
		if (Lookups.getPitchNames().containsKey(outcomeId)) {
			return Lookups.getPitchNames().get(outcomeId);
		}
		return "";
	}
	
	public String getPitchOutcome() {
		if (Lookups.getPitchTypes().containsKey(pitchType)) {
			// Formats speed and the mapped type text, for example speed 95 gives "95MPH " followed
			// by the text. An unknown pitchType gives "".
			return String.format("%sMPH %s", speed, Lookups.getPitchTypes().get(pitchType));
		}
		return "";
	}
	
}
