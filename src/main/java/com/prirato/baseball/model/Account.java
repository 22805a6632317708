/*
 * Gson-mapped account record. The capitalized fields take their JSON keys from @SerializedName,
 * while email and the name fields map by their own names. The Provider code decides how
 * getConnectedName formats the username and which label toString prints.
 */
package com.prirato.baseball.model;

import android.content.Context;
import android.text.TextUtils;

import com.prirato.baseball.R;
import com.google.gson.annotations.SerializedName;

public class Account {
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "Prirato.Account";

	/**
	 * Codes stored in Provider; getConnectedName and toString compare against these values.
	 */
	public static final int PROVIDER_STANDARD = 0;
	public static final int PROVIDER_FACEBOOK = 1;
	public static final int PROVIDER_TWITTER = 2;
	public static final int PROVIDER_GUEST = 3;

	@SerializedName("AccessSecret")
	public String	AccessSecret;

	@SerializedName("AccessToken")
	public String	AccessToken;

	@SerializedName("AccountId")
	public String	AccountId;

	@SerializedName("AccountUsername")
	public String	AccountUsername;

	@SerializedName("DeviceUDID")
	public String	DeviceUDID;

	@SerializedName("Provider")
	public int		Provider;

	@SerializedName("UserId")
	public int		UserId;

	public String email;
	public String firstName;
	public String lastName;
	
	public String getConnectedName(Context context) {
		if (TextUtils.isEmpty(AccountUsername)) {
			return context.getString(R.string.account_bio_connected);
		} else {
			if ( Provider == PROVIDER_TWITTER ) {
				return String.format("@%s", AccountUsername);
			} else {
				return AccountUsername;
			}
		}
	}

	/**
	 * Writes one "Key: value" line for each set field, skipping a UserId of zero or less and any
	 * null or empty string. For PROVIDER_GUEST or an unknown code, "Provider: " gets no value and
	 * no newline, so the next field continues on that line.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (UserId > 0) {
			sb.append("UserId: ").append(UserId).append("\n");
		}
		if (!TextUtils.isEmpty(DeviceUDID)) {
			sb.append("DeviceUDID: ").append(DeviceUDID).append("\n");
		}
		sb.append("Provider: ");
		if (Provider == PROVIDER_STANDARD) {
			sb.append("Standard\n");
		} else if (Provider == PROVIDER_FACEBOOK) {
			sb.append("Facebook\n");
		} else if (Provider == PROVIDER_TWITTER) {
			sb.append("Twitter\n");
		}
		if (!TextUtils.isEmpty(AccountId)) {
			sb.append("AccountId: ").append(AccountId).append("\n");
		}
		if (!TextUtils.isEmpty(AccessSecret)) {
			sb.append("AccessSecret: ").append(AccessSecret).append("\n");
		}
		if (!TextUtils.isEmpty(AccessToken)) {
			sb.append("AccessToken: ").append(AccessToken).append("\n");
		}
		if (!TextUtils.isEmpty(AccountUsername)) {
			sb.append("AccountUsername: ").append(AccountUsername).append("\n");
		}
		return sb.toString();
	}
}
