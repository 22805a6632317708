/*
 * Season settings read from JSON: availability and live flags, the next scheduled time, innings
 * options kept as one string, the public innings count, and display text.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Season {

	@SerializedName("Details")
	public String details;

	@SerializedName("IsAvailable")
	public boolean isAvailable;

	@SerializedName("IsLive")
	public boolean isLive;
	
	@SerializedName("NextScheduled")
	public Date nextScheduled;

	@SerializedName("NumInningsOptions")
	public String numInningsOptions;

	@SerializedName("PublicNumInnings")
	public int publicNumInnings;

	@SerializedName("SeasonId")
	public int seasonId;

	@SerializedName("TagLine")
	public String tagLine;
	
}
