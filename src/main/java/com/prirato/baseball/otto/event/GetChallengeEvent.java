/*
 * An event wrapping an OttoResponse with a Challenge payload and nothing else.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetChallengeEvent extends BaseResponseEvent<Challenge> {
    public GetChallengeEvent(OttoResponse<Challenge> response) {
        super(response);
    }
}
