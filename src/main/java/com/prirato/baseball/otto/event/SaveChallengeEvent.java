/*
 * An event whose response carries a Challenge payload and no extra fields.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.otto.response.OttoResponse;

public class SaveChallengeEvent extends BaseResponseEvent<Challenge> {
    public SaveChallengeEvent(OttoResponse<Challenge> response) {
        super(response);
    }
}
