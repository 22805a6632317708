/*
 * Holds one verification result, with each field tied by SerializedName to its JSON key.
 * User.setUserVerification reads isValid and createdDate from it.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserVerification {
    public @SerializedName("Country") String country;
    public @SerializedName("CountryId") String countryId;
    public @SerializedName("State") String state;
    public @SerializedName("StateId") String stateId;
    public @SerializedName("DOB") Date dateOfBirth;
    public @SerializedName("Age") int age;
    public @SerializedName("Msg") String message;
    public @SerializedName("IsValid") boolean isValid;
    public @SerializedName("Lat") double lattiude;
    public @SerializedName("Lon") double longitude;
    public @SerializedName("CreatedDate") Date createdDate;
    public @SerializedName("VerificationId") int verificationId;
    public @SerializedName("UserId") int userId;
}
