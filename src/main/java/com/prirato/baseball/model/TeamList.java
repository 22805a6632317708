/*
 * A list of teams with lookups between names and ids, both compared ignoring case.
 */
package com.prirato.baseball.model;

import java.util.ArrayList;
import java.util.List;

public class TeamList extends ArrayList<Team> {

	/**
	 * Returns the id of the first team whose name matches, or null when the list is empty or no
	 * name matches.
	 */
	public String getIdForName(String name) {
		
		if (isEmpty() || size() == 0)
			return null;

		for (Team team : this) {
			if (team.name.equalsIgnoreCase(name)) {
				return team.id;
			}
		}

		return null;
	}
	
	public String getNameForId(String id) {
		
		if (isEmpty() || size() == 0)
			return null;
		
		for (Team team : this) {
			if (team.id.equalsIgnoreCase(id)) {
				return team.name;
			}
		}

		return null;
	}
	
	public List<String> getNames() {

		if (isEmpty() || size() == 0)
			return null;

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < size(); ++i) {
			names.add(get(i).name);
		}
		return names;
	}
}
