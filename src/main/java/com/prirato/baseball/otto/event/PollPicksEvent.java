/*
 * An event whose response payload is a PickList, the same payload type as GetPickListEvent.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.PickList;
import com.prirato.baseball.otto.response.OttoResponse;

public class PollPicksEvent extends BaseResponseEvent<PickList> {
    public PollPicksEvent(OttoResponse<PickList> response) {
        super(response);
    }
}
