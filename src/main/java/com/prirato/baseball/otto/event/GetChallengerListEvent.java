/*
 * An event whose response holds a ChallengerList payload. It adds no fields of its own.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.ChallengerList;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetChallengerListEvent extends BaseResponseEvent<ChallengerList> {

    public GetChallengerListEvent(OttoResponse<ChallengerList> response) {
        super(response);
    }

}
