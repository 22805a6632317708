/*
 * List of location states with a position lookup by state id and a list of labels in the same
 * order.
 */
package com.prirato.baseball.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationStateList extends ArrayList<LocationState> {
    /**
     * Returns 0 both for a null or empty id and for an id with no match, so a miss looks like the
     * first entry. Any state with a null StateId throws during the scan.
     */
    public int getIndexForStateId(String stateId) {
        if ( TextUtils.isEmpty(stateId) ) {
            return 0;
        }
        for ( int index = 0; index < size(); index++ ) {
            LocationState state = get(index);
            if ( state.StateId.equalsIgnoreCase(stateId) ) {
                return index;
            }
        }

        return 0;
    }

    /**
     * Collects Label rather than Name, in list order, so each position matches the one
     * getIndexForStateId returns.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<String>();
        for ( LocationState state : this ) {
            names.add(state.Label);
        }
        return names;
    }
}
