/*
 * Holds one user's login, profile, balance, linked-account and verification data, mostly as public
 * fields filled by Gson (keys such as "DOB" and "Accounts" are mapped by SerializedName) or by
 * fromFb from a JSON object. Both constructors run init, so the account list starts non-null and
 * the flags and invite counters start at false and zero. addAccount keeps at most one account per
 * Provider value, and getAccount and isConnected look accounts up by that value. The getVerify*
 * getters read IdVerificationDetail first, then fall back to the profile name or birth date, or to
 * null. setUserVerification copies a verification result's validity and date into IsVerified and
 * VerificationDate.
 */
package com.prirato.baseball.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class User {
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "Prirato.User";


    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * Values compared against UserStatus; isGuest is true only for the guest value 0.
     */
    public static final int USER_STATUS_GUEST = 0;
    public static final int USER_STATUS_PENDING = 10;
    public static final int USER_STATUS_CONFIRMED = 20;

    /**
     * Value of UserType that marks an admin.
     */
    public static final int USER_TYPE_ADMIN = 20;

    public static final int MIN_MONEY_AGE = 21;
    public static final int MAX_MONEY_AGE = 90;


    public int UserId;
    public String Email;
    public String Password;

    public User() {
        super();

        init();
    }

    public User(int userId) {
        super();

        init();

        UserId = userId;

    }

    public static User fromFb(JSONObject userObj) {
        User user = new User();

        try {
            if (userObj.has("email")) {
                user.Email = userObj.getString("email");
                user.TeamName = user.Email.split("@")[0];
            }

            if (userObj.has("first_name")) {
                user.FirstName = userObj.getString("first_name");
            }

            if (userObj.has("last_name")) {
                user.LastName = userObj.getString("last_name");
            }
        } catch (Exception ex) {
        }

        return user;
    }

    /**
     * Shared by both constructors. IsConfirmed and IsOpen are Boolean wrappers, so setting them
     * here keeps them from starting as null.
     */
    private void init() {
        Accounts = new ArrayList<Account>();
        IsConfirmed = false;
        IsOpen = false;
        NumInvites = 0;
        NumApprovedInvites = 0;
    }

    /**
     * Replaces any account with the same Provider instead of adding a duplicate, then appends the
     * new one. The loop runs from the end so that removing an element does not shift entries it
     * has not yet checked. The account must not be null, because its Provider is read.
     */
    public void addAccount(Account account) {
        if (null == Accounts)
            Accounts = new ArrayList<Account>();

        for (int i = Accounts.size() - 1; i >= 0; i--) {
            if (Accounts.get(i).Provider == account.Provider)
                Accounts.remove(i);
        }

        Accounts.add(account);
    }

    /**
     * Returns the first account whose Provider matches, or null if none match or the list is null
     * or empty.
     */
    public Account getAccount(int provider) {
        if (null != Accounts && !Accounts.isEmpty()) {
            for (Account account : Accounts) {
                if (account.Provider == provider)
                    return account;
            }
        }

        return null;
    }

    /**
     * Joins the non-empty names with a space. For example, "Ann" and "Lee" give "Ann Lee", only
     * "Ann" gives "Ann " with a trailing space, and neither gives "".
     */
    public String getFullName() {
        String result = "";

        if (!TextUtils.isEmpty(FirstName))
            result += FirstName + " ";

        if (!TextUtils.isEmpty(LastName))
            result += LastName;

        return result;
    }

    /**
     * The address getters return null when no IdVerificationDetail is set and do not fall back to
     * profile fields.
     */
    public String getVerifyCity() {
        if (null != IdVerificationDetail)
            return IdVerificationDetail.AddressCity;

        return null;
    }

    /**
     * Uses the verified birth date when there is one, and otherwise the profile's dateOfBirth.
     */
    public Date getVerifyDob() {
        if (null != IdVerificationDetail && null != IdVerificationDetail.DateOfBirth)
            return IdVerificationDetail.DateOfBirth;

        return dateOfBirth;
    }

    /**
     * A null or empty verified name counts as absent, so the profile name is used instead.
     */
    public String getVerifyFirstName() {
        if (null != IdVerificationDetail && !TextUtils.isEmpty(IdVerificationDetail.FirstName))
            return IdVerificationDetail.FirstName;

        return FirstName;
    }

    public String getVerifyLastName() {
        if (null != IdVerificationDetail && !TextUtils.isEmpty(IdVerificationDetail.LastName))
            return IdVerificationDetail.LastName;

        return LastName;
    }

    public String getVerifyState() {
        if (null != IdVerificationDetail)
            return IdVerificationDetail.AddressState;

        return null;
    }

    public String getVerifyStreet1() {
        if (null != IdVerificationDetail)
            return IdVerificationDetail.AddressStreet1;

        return null;
    }

    public String getVerifyZip() {
        if (null != IdVerificationDetail)
            return IdVerificationDetail.AddressZip;

        return null;
    }

    /**
     * Gives the same answer as getAccount(provider) != null.
     */
    public boolean isConnected(int provider) {
        if (null == Accounts)
            return false;

        if (Accounts.isEmpty())
            return false;

        for (Account acct : Accounts) {
            if (acct.Provider == provider)
                return true;
        }

        return false;
    }

    public boolean isGuest() {
        return UserStatus == USER_STATUS_GUEST;
    }

    /**
     * ver must be non-null. IsVerified follows ver.isValid, so a failed result clears the flag.
     */
    public void setUserVerification(UserVerification ver) {
        userVerification  = ver;
        IsVerified = userVerification.isValid;
        VerificationDate = ver.createdDate;
    }

    public String FirstName;
    public String LastName;
    public String TeamName;
    public Boolean IsConfirmed;
    public Boolean IsOpen;
    public int NumApprovedInvites;
    public String FavTeam;
    public String FavTeamId;
    public String ResidencyCountry;
    public String ResidencyCountryId;
    public String ResidencyState;
    public String ResidencyStateId;
    public String HomeTown;

    public @SerializedName("DOB") Date dateOfBirth;
    public Date CreatedDate;
    public @SerializedName("Accounts") List<Account> Accounts;
    public double WithdrawBalance;
    public double CreditBalance;
    public double Balance;
    public String PromoCode;
    public IdVerification IdVerificationDetail;

    public String ProfilePic;
    public int Gender;

    public boolean IsVerified;
    public Date VerificationDate;
    public String Key;
    public int NumInvites;
    public int UserType;
    public boolean IsTransactions;
    public boolean IsProduction;
    public boolean IsAndroid;
    public boolean IsIOS;
    public int UserStatus;
    public UserVerification userVerification;
    public int UserNotificationType;
}
