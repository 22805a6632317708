/*
 * An event whose response payload is a LocationStateList. It adds no fields of its own.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.LocationStateList;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetStatesEvent extends BaseResponseEvent<LocationStateList> {

    public GetStatesEvent(OttoResponse<LocationStateList> response) {
        super(response);
    }

}
