/*
 * An event with a Void response payload, carrying only the response itself.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.otto.response.OttoResponse;

public class ResetPasswordEvent extends BaseResponseEvent<Void> {

    public ResetPasswordEvent(OttoResponse<Void> response) {
        super(response);
    }

}
