/*
 * An event wrapping an OttoResponse whose payload is a PickList.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.PickList;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetPickListEvent extends BaseResponseEvent<PickList> {

    public GetPickListEvent(OttoResponse<PickList> response) {
        super(response);
    }
}
