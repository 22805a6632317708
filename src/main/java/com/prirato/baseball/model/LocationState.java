package com.prirato.baseball.model;

public class LocationState {
	
	// "Country": "USA",
	public String Country;

	// "CountryId": "US",
	public String CountryId;

	// "IsPaidContests": true,
	public boolean IsPaidContests;

	// "Label": "Alabama",
	public String Label;

	// "MinAge": 19,
	public int MinAge;

	// "Name": "Alabama",
	public String Name;

	// "StateId": "AL"
	public String StateId;
	
	/**
	 * Placeholder whose strings are non-null and empty and whose paid contests are off, so callers
	 * can read its fields without null checks.
	 */
	public static LocationState EmptyState() {
		LocationState state = new LocationState();
		state.StateId = "";
		state.Country = "";
		state.CountryId = "";
		state.IsPaidContests = false;
		state.Label = "";
		state.MinAge = 100;
		state.Name = "";
		return state;
	}

}
