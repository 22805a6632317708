/*
 * Payment transaction record in JSON. The id maps to the lowercase key "transactionId", while
 * amount and type use capitalized keys.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

public class PriratoPayPalTransaction {
    @SerializedName("transactionId")
    public String id;
    @SerializedName("Amount")
    public double amount;
    @SerializedName("TransactionType")
    public int transactionType;

    public PriratoPayPalTransaction (int transactionType, double amount, String id) {
        this.transactionType = transactionType;
        this.amount = amount;
        this.id = id;
    }
}
