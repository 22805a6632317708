/*
 * A list of picks, mostly read or rebuilt for the client view. Its queries count live picks
 * (awaiting, on deck or at bat), join their ids, find a pick's index, or check challenger state.
 * massagePicksForClientView first drops removed picks, then sorts with PickCustomComparator, then
 * walks the list once. Each pick takes its starting bases and outs from the last completed or live
 * pick in the same inning, or starts a fresh inning after that pick reached three outs. Callers
 * should run it whenever the list changes, because it mutates the picks in place.
 */
package com.prirato.baseball.model;

import java.util.ArrayList;
import java.util.Collections;

public class PickList extends ArrayList<Pick> {

	/**
	 * Walks from the end so that removing index i never shifts an element that has not been
	 * checked yet.
	 */
	private void removePicksOfStatus(int pickStatus) {
		int listSize = size();
		if (listSize > 0) {
			Pick pick;
			int i = listSize - 1;
			do {
				pick = get(i);
				if (pick.PickStatus == pickStatus) {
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
	
	public int getLiveCount() {
		
		if (isEmpty())
			return 0;
		
		int liveCount = 0;
		for (Pick pick : this) {
			if (Pick.STATUS_AT_BAT == pick.PickStatus
					|| Pick.STATUS_ON_DECK == pick.PickStatus
					|| Pick.STATUS_AWAITING == pick.PickStatus) {
				liveCount++;
			}
		}

		return liveCount;
	}
	
	/**
	 * Returns null for an empty list, but an empty string when no pick is live. For example, live
	 * ids 12 and 15 give "12,15", with no trailing comma.
	 */
	public String getLivePickIdsAsCsv() {
		
		if (isEmpty())
			return null;
		
		StringBuilder liveIdCsv = new StringBuilder();
		for (Pick pick : this) {
			if (Pick.STATUS_AT_BAT == pick.PickStatus
					|| Pick.STATUS_ON_DECK == pick.PickStatus
					|| Pick.STATUS_AWAITING == pick.PickStatus) {
				if (liveIdCsv.length() > 0) {
					liveIdCsv.append(",");
				}
				liveIdCsv.append(pick.PickId);
			}
		}

		return liveIdCsv.toString();
	}
	
	/**
	 * Returns the index of the first pick with that id, or -1 when none matches.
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
	
	public void massagePicksForClientView() {

		if (isEmpty())
	        return;
		
		// Removed picks are dropped before sorting, so they never serve as a previousPick or get
		// their inning bumped.
		removePicksOfStatus(Pick.STATUS_REMOVED);
		
		// The walk below depends on this order: picks of an inning must be adjacent, with
		// completed ones ahead of live ones.
		sort();

		Pick previousPick = null;
		Pick pick = null;

		// previousInning follows every pick visited, and bumpedInning records the original inning
		// number of the latest three-out rollover.
		int previousInning = 0;
		int bumpedInning = 0;
		for (Pick currentPick : this) {

			if (currentPick == null)
				continue;

			pick = currentPick;
			// later picks of a bumped pick's inning follow it into the next inning
			if (bumpedInning > 0 && pick.VInningNum == bumpedInning)
				pick.VInningNum++;
			// Continues an inning only when the last live or completed pick has the same inning
			// and the current inning is not past the last pick visited. Any other case starts a
			// new inning below.
			if (previousPick != null && previousPick.VInningNum == pick.VInningNum && pick.VInningNum <= previousInning) {

				if (previousPick.getShowNumOuts() != 3) {
					// carry the bases and outs over from the previous pick
					pick.setS1PlayerId(previousPick.B1PlayerId);
					pick.setS2PlayerId(previousPick.B2PlayerId);
					pick.setS3PlayerId(previousPick.B3PlayerId);
					
					pick.StartDiamondType = previousPick.EndDiamondType;
					// A showNumOuts above 3 restarts the count at 0 instead of carrying it over.
					if (previousPick.getShowNumOuts() < 3) {
						pick.setStartOuts(previousPick.getShowNumOuts());
					}
					else {
						pick.setStartOuts(0);
					}
					// For example, a previous showNumOuts of 1 and this pick's Outs of 1 give
					// startOuts 1 and showNumOuts 2.
					pick.setShowNumOuts(pick.getStartOuts() + pick.Outs);
					
					// Live picks have no final bases yet, so their end state is shown the same as
					// their start state.
					if (pick.PickStatus == Pick.STATUS_AT_BAT
							|| pick.PickStatus == Pick.STATUS_ON_DECK) {
						pick.B1PlayerId = previousPick.B1PlayerId;
						pick.B2PlayerId = previousPick.B2PlayerId;
						pick.B3PlayerId = previousPick.B3PlayerId;
						pick.EndDiamondType = pick.StartDiamondType;
					}
				}
				else if (pick.PickStatus != Pick.STATUS_REMOVED
						&& pick.PickStatus != Pick.STATUS_CANCELED) {
					// previous pick ended the inning with three outs: start the next one
					pick.isFirstPickOfInning = true;
					// This changes VInningNum after the sort; later picks of the same inning are
					// bumped with it, so they compare against the bumped inning.
					bumpedInning = pick.VInningNum;
					// For example, if the previous inning-4 pick showed 3 outs, this pick moves to
					// inning 5 and a later inning-4 pick is bumped to 5 as well.
					pick.VInningNum++;
					pick.StartDiamondType = 0;
					pick.setStartOuts(0);
	                pick.setShowNumOuts(pick.Outs);
				}
			}
			else {
				pick.isFirstPickOfInning = true;
				pick.StartDiamondType = 0;
				pick.setStartOuts(0);
                pick.setShowNumOuts(pick.Outs);
			}

			// Awaiting and canceled picks get a start state of their own, but never pass bases or
			// outs on to the next pick.
			if (pick.PickStatus == Pick.STATUS_COMPLETED
					|| pick.PickStatus == Pick.STATUS_ON_DECK
					|| pick.PickStatus == Pick.STATUS_AT_BAT) {
				previousPick = pick;
			}

			previousInning = pick.VInningNum;
		}
	}
	
	public void sort() {
		
		// The two checks are equivalent, and either one skips sorting an empty list.
		if (isEmpty() || size() <= 0)
			return;

		Collections.sort(this, new PickCustomComparator());
	}
}
