/*
 * Identity verification record: the submitted name, birth date and address, plus the result in
 * VerificationStatus.
 */
package com.prirato.baseball.model;

import java.util.Date;

public class IdVerification {

	/**
	 * VerificationStatus codes: -1 failed, 0 awaiting review, 1 passed.
	 */
	public static final int VERIFICATION_STATUS_FAIL = -1;
	public static final int VERIFICATION_STATUS_NEEDS_REVIEW = 0;
	public static final int VERIFICATION_STATUS_PASS = 1;

	public String AddressCity;

	public String AddressState;

	public String AddressStreet1;

	public String AddressZip;

	public Date DateOfBirth;

	public String FirstName;

	public int IdVerificationId;

	public String LastName;

	public int Provider;

	public int UserId;

	public Date VerificationDate;

	public int VerificationStatus;
}
