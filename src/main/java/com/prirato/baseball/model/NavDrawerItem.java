/*
 * Navigation drawer entry naming the fragment class to show, its titles, its icon resource and
 * whether it is portrait only.
 */
package com.prirato.baseball.model;

public class NavDrawerItem {

	public String actionBarTitle;
	public String fragmentClassName;
	public String navDrawerTitle;
	public int iconDrawableId;
	public boolean isPortraitOnly;
	
	/**
	 * Leaves every field null, 0 or false, so each one is set separately afterwards.
	 */
	public NavDrawerItem() {}
	
	public NavDrawerItem(String actionBarTitle, String fragmentClassName,
			String navDrawerTitle, int iconDrawableId, boolean isPortraitOnly) {
		this.actionBarTitle = actionBarTitle;
		this.fragmentClassName = fragmentClassName;
		this.navDrawerTitle = navDrawerTitle;
		this.iconDrawableId = iconDrawableId;
		this.isPortraitOnly = isPortraitOnly;
	}
	
}
