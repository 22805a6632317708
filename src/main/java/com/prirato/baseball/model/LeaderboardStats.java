/*
 * Season leaderboard row for one user, mapped from JSON keys through @SerializedName. It carries
 * batting-style totals, points, rank and winnings.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LeaderboardStats {

	@SerializedName("AB")
	public int atBats;

	/**
	 * The batting average arrives as text rather than a number, and nothing here derives it from
	 * hits and atBats.
	 */
	@SerializedName("BA")
	public String avgTxt;

	@SerializedName("Bases")
	public int bases;

	@SerializedName("GamesPlayed")
	public int gamesPlayed;

	@SerializedName("GamesWon")
	public int gamesWon;

	@SerializedName("Hits")
	public int hits;

	@SerializedName("Hrs")
	public int hrs;

	@SerializedName("Innings")
	public int innings;

	@SerializedName("Name")
	public String name;

	@SerializedName("Pic")
	public String pic;

	@SerializedName("Points")
	public int points;

	@SerializedName("Rank")
	public int rank;

	@SerializedName("Runs")
	public int runs;

	@SerializedName("Season")
	public String season;

	@SerializedName("SeasonId")
	public int seasonId;

	@SerializedName("TeamName")
	public String teamName;

	@SerializedName("TotalWinnings")
	public double totalWinnings;

	@SerializedName("UpdatedDate")
	public Date updatedDate;

	@SerializedName("UserId")
	public int userId;

}
