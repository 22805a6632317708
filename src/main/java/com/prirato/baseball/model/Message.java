/*
 * Chat message within a challenge, mapped from JSON by @SerializedName. It holds the body, the
 * user and target user ids, the team name and picture, and the creation time.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Message {
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "Prirato.Message";

	@SerializedName("Body")
	public String body;

	@SerializedName("ChallengeId")
	public int challengeId;

	@SerializedName("CreatedDate")
	public Date createdDate;

	@SerializedName("MessageId")
	public int messageId;

	@SerializedName("ProfilePic")
	public String profilePic;

	@SerializedName("TeamName")
	public String teamName;

	@SerializedName("ToUserId")
	public int toUserId;

	@SerializedName("UserId")
	public int userId;

}
