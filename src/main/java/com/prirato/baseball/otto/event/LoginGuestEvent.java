/*
 * An event with an AuthInfo response payload. It also carries the User object given to its
 * constructor.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.response.OttoResponse;

public class LoginGuestEvent extends BaseResponseEvent<AuthInfo> {
    public User user;

    public LoginGuestEvent(OttoResponse<AuthInfo> response, User user) {
        super(response);

        this.user = user;
    }
}
