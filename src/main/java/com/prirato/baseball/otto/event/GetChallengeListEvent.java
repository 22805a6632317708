/*
 * An event with a ChallengeList payload. It also carries an isLive flag, given by whoever creates
 * the event.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetChallengeListEvent extends BaseResponseEvent<ChallengeList> {

    public boolean isLive;

    public GetChallengeListEvent(OttoResponse<ChallengeList> response, boolean isLive) {
        super(response);

        this.isLive = isLive;
    }
}
