/*
 * An event with a Void response payload and no other data.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.otto.response.OttoResponse;

public class SaveOpenEvent extends BaseResponseEvent<Void> {
    public SaveOpenEvent(OttoResponse<Void> response) {
        super(response);
    }
}
