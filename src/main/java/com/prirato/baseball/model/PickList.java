package com.prirato.baseball.model;

import java.util.ArrayList;
import java.util.Collections;

public class PickList extends ArrayList<Pick> {

	/**
	 * Walks from the end so that remove(i) only shifts entries already visited; remove(int)
	 * removes by index, not by value.
	 */
	private void removePicksOfStatus(int pickStatus) {
		int listSize = size();
		if (listSize > 0) {
			Pick readPick;
			int i = listSize - 1;
			do {
				readPick = get(i);
				if (readPick.PickStatus == pickStatus) {
					remove(i);
				}
				i--;
			} while (i >= 0);
		}
	}
	
	public boolean challengerNeedsReprocessing() {

		for (Pick pick : this) {
			if (Challenger.STATUS_NEEDS_REPROCESSING == pick.ChallengerStatus)
				return true;
		}

		return false;
	}
	
	/**
	 * Live means at bat, on deck or awaiting, the same set used for the CSV below.
	 */
	public int getLiveCount() {
		
		if (isEmpty())
			return 0;
		
		int liveCount = 0;
		for (Pick readPick : this) {
			if (Pick.STATUS_AT_BAT == readPick.PickStatus
					|| Pick.STATUS_ON_DECK == readPick.PickStatus
					|| Pick.STATUS_AWAITING == readPick.PickStatus) {
				liveCount++;
			}
		}

		return liveCount;
	}
	
	/**
	 * Returns null for an empty list but an empty string when no pick is live. Example: live picks
	 * 12 and 15 give "12,15".
	 */
	public String getLivePickIdsAsCsv() {
		
		if (isEmpty())
			return null;
		
		StringBuilder liveIdCsv = new StringBuilder();
		for (Pick readPick : this) {
			if (Pick.STATUS_AT_BAT == readPick.PickStatus
					|| Pick.STATUS_ON_DECK == readPick.PickStatus
					|| Pick.STATUS_AWAITING == readPick.PickStatus) {
				if (liveIdCsv.length() > 0) {
					liveIdCsv.append(",");
				}
				liveIdCsv.append(readPick.PickId);
			}
		}

		return liveIdCsv.toString();
	}
	
	/**
	 * Returns -1 when no pick has this id; the first match wins.
	 */
	public int getPositionForPickId(int pickId) {

		if (isEmpty())
			return -1;

		for (int i = 0; i < size(); ++i) {
			if (get(i).PickId == pickId) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Removes picks with status removed, sorts, then walks the list once to carry bases and outs
	 * forward. Each pick reads the state left by the last completed, on-deck or at-bat pick, so
	 * the sort must come first. Example: the previous pick shows 1 out and this pick has 1 out, so
	 * this pick starts at 1 and shows 2.
	 */
	public void massagePicksForClientView() {

		if (isEmpty())
	        return;
		
		removePicksOfStatus(Pick.STATUS_REMOVED);
		
		sort();

		Pick pickA = null;
		Pick pickB = null;

		int previousInning = 0;
		int bumpedInning = 0;
		for (Pick currentPick : this) {

			if (currentPick == null)
				continue;

			pickB = currentPick;
			// later picks of a bumped pick's inning follow it into the next inning
			if (bumpedInning > 0 && pickB.VInningNum == bumpedInning)
				pickB.VInningNum++;
			if (pickA != null && pickA.VInningNum == pickB.VInningNum && pickB.VInningNum <= previousInning) {

				if (pickA.getShowNumOuts() != 3) {
					// carry the bases and outs over from the previous pick
					pickB.setS1PlayerId(pickA.B1PlayerId);
					pickB.setS2PlayerId(pickA.B2PlayerId);
					pickB.setS3PlayerId(pickA.B3PlayerId);
					
					pickB.StartDiamondType = pickA.EndDiamondType;
					if (pickA.getShowNumOuts() < 3) {
						pickB.setStartOuts(pickA.getShowNumOuts());
					}
					else {
						pickB.setStartOuts(0);
					}
					pickB.setShowNumOuts(pickB.getStartOuts() + pickB.Outs);
					
					// At-bat and on-deck picks have no result yet, so their end bases equal their
					// start bases.
					if (pickB.PickStatus == Pick.STATUS_AT_BAT
							|| pickB.PickStatus == Pick.STATUS_ON_DECK) {
						pickB.B1PlayerId = pickA.B1PlayerId;
						pickB.B2PlayerId = pickA.B2PlayerId;
						pickB.B3PlayerId = pickA.B3PlayerId;
						pickB.EndDiamondType = pickB.StartDiamondType;
					}
				}
				else if (pickB.PickStatus != Pick.STATUS_REMOVED
						&& pickB.PickStatus != Pick.STATUS_CANCELED) {
					// previous pick ended the inning with three outs: start the next one
					pickB.isFirstPickOfInning = true;
					// This changes VInningNum after the sort; later picks of the same inning are
					// bumped with it, so they compare against the bumped inning.
					bumpedInning = pickB.VInningNum;
					pickB.VInningNum++;
					pickB.StartDiamondType = 0;
					pickB.setStartOuts(0);
	                pickB.setShowNumOuts(pickB.Outs);
				}
			}
			else {
				pickB.isFirstPickOfInning = true;
				pickB.StartDiamondType = 0;
				pickB.setStartOuts(0);
                pickB.setShowNumOuts(pickB.Outs);
			}

			if (pickB.PickStatus == Pick.STATUS_COMPLETED
					|| pickB.PickStatus == Pick.STATUS_ON_DECK
					|| pickB.PickStatus == Pick.STATUS_AT_BAT) {
				// Canceled and awaiting picks never become the previous pick, so they pass no
				// state to later picks.
				pickA = pickB;
			}

			previousInning = pickB.VInningNum;
		}
	}
	
	public void sort() {
		
		if (isEmpty() || size() <= 0)
			return;

		Collections.sort(this, new PickCustomComparator());
	}
}
