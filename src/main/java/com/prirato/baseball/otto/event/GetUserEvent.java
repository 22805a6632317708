/*
 * An event whose response carries a single User payload.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetUserEvent extends BaseResponseEvent<User> {

    public GetUserEvent(OttoResponse<User> response) {
        super(response);
    }

}
