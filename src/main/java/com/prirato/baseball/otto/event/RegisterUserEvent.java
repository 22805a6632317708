/*
 * An event whose response carries a User payload. It adds no fields of its own.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.response.OttoResponse;

public class RegisterUserEvent extends BaseResponseEvent<User> {

    public RegisterUserEvent(OttoResponse<User> response) {
        super(response);
    }

}
