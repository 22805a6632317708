/*
 * Ad shown during a game, with its colors kept as strings and its deep-link parameters as
 * name/value pairs.
 */
package com.prirato.baseball.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.List;

public class InGameAd {
	
	public int AdId;
	
	public String BackgroundColor;
	
	public String Description;
	
	public String ForegroundColor;
	
	public List<DeepLinkParam> Params;
	
	public String Title;
	
	/**
	 * Returns 0, a fully transparent color, when no color is set. Color.parseColor throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	public int getBackgroundColor() {
		if (!TextUtils.isEmpty(BackgroundColor)) {
			return Color.parseColor(BackgroundColor);
		}
		return 0;
	}
	
	public int getForegroundColor() {
		if (!TextUtils.isEmpty(ForegroundColor)) {
			return Color.parseColor(ForegroundColor);
		}
		return 0;
	}
}
