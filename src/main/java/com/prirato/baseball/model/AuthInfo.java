/*
 * Holds a token response: access and refresh tokens, token type and lifetime, plus user details
 * and the linked Account.
 */
package com.prirato.baseball.model;

public class AuthInfo {

	public String access_token;

	public int		expires_in;

	public String refresh_token;

	public String token_type;

	public int userId;

	public String userName;

	public String userType;

	public int userStatus;
	
	public Account account;
	
}
