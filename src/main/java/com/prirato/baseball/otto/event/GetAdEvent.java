/*
 * An event that carries an OttoResponse whose payload is an InGameAd.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.InGameAd;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetAdEvent extends BaseResponseEvent<InGameAd> {

    public GetAdEvent(OttoResponse<InGameAd> response) {
        super(response);
    }
}
