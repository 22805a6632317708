/*
 * Holds the identity and address fields sent for a verification, with optional challenge ids.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VerificationRequest {
    public String FirstName;
    public String LastName;
    public @SerializedName("DOB") String dateOfBirthString;
    public String Street1;
    public String City;
    public String ResidencyStateId;
    public String ZipCode;
    public Double Lat;
    public Double Lon;

    public Integer ChallengerId;
    public Integer ChallengeId;

    /**
     * Formats dob as a two-digit month, two-digit day and four-digit year joined by dashes, in the
     * device's default time zone. dob must not be null.
     */
    public void setDateOfBirthString(Date dob) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        dateOfBirthString = sdf.format(dob);
    }
}
