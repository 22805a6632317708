/*
 * An event whose response carries a single Pick payload.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Pick;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetPickEvent extends BaseResponseEvent<Pick> {

    public GetPickEvent(OttoResponse<Pick> response) {
        super(response);
    }

}
