/*
 * A prize tier for a challenge, covering a rank range with amount, description, image and type,
 * plus the winners Gson read for it. toWinnerPrize splits a tier into one Prize per winner, which
 * PrizeList.convertToWinnerList uses to build a flat winner list.
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Prize {
	
	public static final int TYPE_NONE = 0;
	public static final int TYPE_DOLLAR = 2;
	public static final int TYPE_PRIZE = 1;
	public static final int TYPE_VIRTUAL = 3;
	
	public int ChallengeId;
	
	public String PrizeId;
	
	/**
	 * The tier's rank range. toWinnerPrize gives each winner's copy a one-rank range derived from
	 * StartRank.
	 */
	public int StartRank;
	
	public int EndRank;
	
	public String Title;
	
	public double Amount;

	public String Description;
	
	public String ImageUrl;
	
	public int PrizeType;
	
    public List<Winner> Winners;
	
	/**
	 * A winner.
	 */
	public class Winner {
		 
		@SerializedName("Rank")
	    public int rank;
	    
		@SerializedName("UserId")      
	    public int userId;
	    
		@SerializedName("PrizeId") 
	    public int prizeId;

		@SerializedName("TeamName")
	    public String teamName;
	    
		@SerializedName("Pic") 
	    public String picUrl;

	    @SerializedName("Bases")
	    public int bases;

	    @SerializedName("Hits")
	    public int hits;

	    @SerializedName("Runs")
	    public int runs;
	    
	    @SerializedName("Points")
	    public int points;
	}

	/**
	 * Assumes winners are stored in rank order starting at StartRank. For example, StartRank 1 and
	 * index 2 give a copy with both ranks set to 3. A negative index still throws from get.
	 */
	public Prize toWinnerPrize(int index) {
		
		// a copy holding a single element winner list
		if (Winners != null && index < Winners.size()) {
	        Prize prize = new Prize();
	        prize.Amount = Amount;
	        prize.ChallengeId = ChallengeId;
	        prize.Description = Description;
	        prize.EndRank = StartRank + index;
	        prize.ImageUrl = ImageUrl;
	        prize.PrizeId = PrizeId;
	        prize.PrizeType = PrizeType;
	        prize.StartRank = StartRank + index;
	        prize.Title = Title;
	        prize.Winners = new ArrayList<>();
	        // The new list holds the same Winner object, so changes to it show through both
	        // prizes.
	        prize.Winners.add(Winners.get(index));
	        return prize;
		}
		
		return null;
	}
}
