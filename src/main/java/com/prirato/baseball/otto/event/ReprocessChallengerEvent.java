/*
 * An event wrapping an OttoResponse whose payload is a Challenge. It adds nothing else.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.otto.response.OttoResponse;

public class ReprocessChallengerEvent extends BaseResponseEvent<Challenge> {
    public ReprocessChallengerEvent(OttoResponse<Challenge> response) {
        super(response);
    }
}
