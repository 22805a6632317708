/*
 * Possible states of a game, including three separate kinds of delay.
 */
package com.prirato.baseball.model;

public enum GameStatus {

	Suspended, Postponed, Scheduled, InProgress, WeatherDelay, StadiumDelay, OtherDelay, Complete, Closed, Maintenance
}
