/*
 * An event carrying an OttoResponse with a single Challenger as its payload.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Challenger;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetChallengerStatusEvent extends BaseResponseEvent<Challenger> {
    public GetChallengerStatusEvent(OttoResponse<Challenger> response) {
        super(response);
    }
}
