/*
 * A money or credit transaction record, holding the user, the challenge, amount and balances after
 * the entry, plus type and status codes. The constants give the meanings of those codes.
 */
package com.prirato.baseball.model;

import java.util.Date;

public class Transaction {
	
	/**
	 * Values stored in TransactionType.
	 */
	public static final int TRANSACTION_TYPE_CREDITS = 0;
	public static final int TRANSACTION_TYPE_PURCHASE = 1;
	public static final int TRANSACTION_TYPE_WINNINGS = 2;
	public static final int TRANSACTION_TYPE_ENTRY_FEE = 3;
	public static final int TRANSACTION_TYPE_WITHDRAWAL = 4;

	/**
	 * Values stored in TransactionStatus. Zero and above are approved or pending entries, and the
	 * negative codes mark entries that were flagged, voided or duplicated.
	 */
	public static final int TRANS_STATUS_APPROVED = 1;
	public static final int TRANS_STATUS_PENDING = 0;
	public static final int TRANS_STATUS_FLAGGED = -1;
	public static final int TRANS_STATUS_VOID = -2;
	public static final int TRANS_STATUS_DUPLICATE = -3;

	/**
	 * A zero floor, so this limit alone rejects no positive withdrawal amount.
	 */
	public static final float MIN_WITHDRAWAL_AMOUNT = 0F;
	
	public int TransactionId;
	public int UserId;
	public String User;
	public int ChallengerId;
	public int ChallengeId;
	public String Challenge;
	public int TransactionType;
	public String TransactionKey;
	public Date CreatedDate;

	public String PromoCode;
	public double Amount;
	public double Balance;
	public int TransactionStatus;
	public double CreditBalance;
	public double WithdrawBalance;
}
