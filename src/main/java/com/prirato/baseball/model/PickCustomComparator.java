/*
 * Orders picks for display: first by VInningNum ascending, then by PickStatus descending, then by
 * VAtBatNum ascending, and finally by EventDate or, failing that, UpdatedDate. PickList.sort uses
 * it before massagePicksForClientView walks the list.
 */
package com.prirato.baseball.model;

import java.util.Comparator;

public class PickCustomComparator implements Comparator<Pick> {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "PickCustomComparator";
    
    @Override
    public int compare(Pick p1, Pick p2) {

        // Treating a null as equal to anything keeps the sort from throwing, but leaves a null's
        // position unspecified.
        if (p1 == null || p2 == null)
        	return 0;
        
        if (p1.VInningNum != p2.VInningNum) {
        	return p1.VInningNum > p2.VInningNum ? 1 : p1.VInningNum < p2.VInningNum ? -1 : 0;
        }
      
        // higher status first
        if (p1.PickStatus != p2.PickStatus) {
        	// With p1 at bat (2) and p2 completed (3), this gives 1, so the completed pick sorts
        	// before the at-bat one.
        	return p2.PickStatus - p1.PickStatus;
        }

        if (p1.VAtBatNum != p2.VAtBatNum) {
        	return p1.VAtBatNum - p2.VAtBatNum;
        }

        // The UpdatedDate tie-break is used only when either EventDate is null. If neither pair is
        // complete, the picks compare equal.
        if (p1.EventDate != null && p2.EventDate != null) {
        	return p1.EventDate.compareTo(p2.EventDate);
        } else  if (p1.UpdatedDate != null && p2.UpdatedDate != null) {
        	return p1.UpdatedDate.compareTo(p2.UpdatedDate);
        }

        return 0;
    }
}
