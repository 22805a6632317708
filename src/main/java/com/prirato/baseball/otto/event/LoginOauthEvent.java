/*
 * An event with an AuthInfo response payload. It also carries the email and pwd strings passed in
 * alongside the response.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.otto.response.OttoResponse;

public class LoginOauthEvent extends BaseResponseEvent<AuthInfo> {

    public String email;
    public String pwd;

    public LoginOauthEvent(OttoResponse<AuthInfo> response, String email, String pwd) {
        super(response);

        this.email = email;
        this.pwd = pwd;
    }

}
