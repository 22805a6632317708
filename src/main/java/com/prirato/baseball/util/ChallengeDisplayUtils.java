package com.prirato.baseball.util;

import android.content.Context;
import android.text.TextUtils;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Prize;

import java.text.DecimalFormat;

/**
 * Texts that describe a challenge and its prizes in lists, headers and toolbars.
 */
public class ChallengeDisplayUtils {

    private ChallengeDisplayUtils() {
    }

    /**
     * Dollars without cents when whole: 5 gives "$5", 2.5 gives "$2.50", 1000 gives "$1,000".
     */
    private static String formatDollars(double amount) {
        DecimalFormat format = (amount == Math.floor(amount)) ? new DecimalFormat("$#,##0") : new DecimalFormat("$#,##0.00");
        return format.format(amount);
    }

    public static String getTitleDisplay(Challenge challenge) {
        return challenge.Title == null ? "" : challenge.Title;
    }

    /**
     * The challenge's own sub title, or else its entry fee and detail.
     */
    public static String getSubTitleDisplay(Context context, Challenge challenge) {
        if (!TextUtils.isEmpty(challenge.SubTitle)) {
            return challenge.SubTitle;
        }
        return getEntryFeeDisplay(context, challenge) + " | " + getDetailDisplay(context, challenge);
    }

    /**
     * For example "9 Innings | 12 Players".
     */
    public static String getDetailDisplay(Context context, Challenge challenge) {
        String innings = context.getResources().getQuantityString(R.plurals.challenge_detail_innings, challenge.NumInnings, challenge.NumInnings);
        if (challenge.NumChallengers <= 0) {
            return innings;
        }
        return innings + " | " + context.getResources().getQuantityString(R.plurals.challenge_detail_players, challenge.NumChallengers, challenge.NumChallengers);
    }

    /**
     * "Practice" for a practice challenge, "Free" without a fee, else the fee in dollars.
     */
    public static String getEntryFeeDisplay(Context context, Challenge challenge) {
        if (challenge.isPracticeOpenChallenge()) {
            return context.getString(R.string.challenge_fee_practice);
        }
        if (challenge.EntryFee <= 0) {
            return context.getString(R.string.challenge_fee_free);
        }
        return formatDollars(challenge.EntryFee);
    }

    /**
     * 1 gives "1st", 2 "2nd", 3 "3rd", 11 "11th", 22 "22nd".
     */
    public static String getNumberAsOrdinal(Context context, int number) {
        String[] suffixes = context.getResources().getStringArray(R.array.ordinal_suffixes);
        int mod100 = Math.abs(number) % 100;
        int mod10 = Math.abs(number) % 10;
        String suffix = (mod100 >= 11 && mod100 <= 13 || mod10 > 3) ? suffixes[0] : suffixes[mod10];
        return number + suffix;
    }

    /**
     * The prize's amount in dollars, or "" when it has none.
     */
    public static String getPrizeDollarDisplay(Prize prize) {
        if (prize.Amount <= 0) {
            return "";
        }
        return formatDollars(prize.Amount);
    }

    /**
     * "1st Place" for one rank, "2nd - 5th Place" for a range.
     */
    public static String getPrizePlaceDisplay(Context context, Prize prize) {
        String places = getNumberAsOrdinal(context, prize.StartRank);
        if (prize.EndRank > prize.StartRank) {
            places += " - " + getNumberAsOrdinal(context, prize.EndRank);
        }
        return context.getString(R.string.prize_place, places);
    }
}
