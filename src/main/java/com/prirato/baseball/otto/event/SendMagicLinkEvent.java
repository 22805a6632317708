/*
 * An event with a Void response payload and no additional fields.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.otto.response.OttoResponse;

public class SendMagicLinkEvent extends BaseResponseEvent<Void> {

    public SendMagicLinkEvent(OttoResponse<Void> response) {
        super(response);
    }

}
