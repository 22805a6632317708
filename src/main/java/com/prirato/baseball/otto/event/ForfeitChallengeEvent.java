/*
 * Another event whose response has a Void payload and no extra fields.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.otto.response.OttoResponse;

public class ForfeitChallengeEvent extends BaseResponseEvent<Void> {

    public ForfeitChallengeEvent(OttoResponse<Void> response) {
        super(response);
    }
}
