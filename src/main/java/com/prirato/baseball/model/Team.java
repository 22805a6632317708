package com.prirato.baseball.model;

/**
 * A team's fixed identifier and its display name.
 */
public class Team {

	public String id;

	public String name;

	public Team(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
