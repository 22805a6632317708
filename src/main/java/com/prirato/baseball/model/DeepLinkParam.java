/*
 * Name/value pair read from the compact JSON keys "n" and "v".
 */
package com.prirato.baseball.model;

import com.google.gson.annotations.SerializedName;

public class DeepLinkParam {
	@SerializedName("n")
	public String Name;	
	
	@SerializedName("v")
	public String Value;	
}
