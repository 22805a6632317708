/*
 * Holds one user's ranked season stats, filled from JSON. The display getters turn the rate fields
 * into fixed-decimal strings.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.Date;

public class UserStats {
    public String Name;
    public String Pic;
    public String Season;
    public int UserId;
    public int Rank;
    public int Points;
    public int AB;
    public double BA;
    public int Hits;
    public int Bases;
    public int Runs;
    public int GamesPlayed;
    public int GamesWon;
    public int Hours;
    public int Innings;
    public double TotalWinnings;
    public @SerializedName("OBP") double onBasePct;
    public @SerializedName("RP9") double runsPer9;
    public Date UpdatedDate;

    /**
     * The ".000" pattern has no integer digit, so 0.3 shows as ".300" and 1.0 shows as "1.000".
     */
    public String getBatterAvgDisplay() {
        DecimalFormat df = new DecimalFormat(".000");

        return df.format(BA);
    }

    public String getOnBasePctDisplay() {
        DecimalFormat df = new DecimalFormat(".000");

        return df.format(onBasePct);
    }

    /**
     * The "0.00" pattern always keeps two decimals, so 4.5 shows as "4.50".
     */
    public String getRunsPer9Display() {
        DecimalFormat df = new DecimalFormat("0.00");

        return df.format(runsPer9);

    }
}
