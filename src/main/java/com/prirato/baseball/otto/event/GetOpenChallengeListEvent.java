/*
 * An event with a ChallengeList payload. Like GetChallengeListEvent, it also carries an isLive
 * flag given when it is created.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetOpenChallengeListEvent extends BaseResponseEvent<ChallengeList> {

    public boolean isLive;

    public GetOpenChallengeListEvent(OttoResponse<ChallengeList> response, boolean isLive) {
        super(response);

        this.isLive = isLive;
    }
}
