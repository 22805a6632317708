/*
 * An event with an AuthInfo response payload. It also carries the Account and User objects given
 * to its constructor, which are stored as public fields.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Account;
import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.response.OttoResponse;

public class LoginUserOtherEvent extends BaseResponseEvent<AuthInfo> {
    public Account account;
    public User user;

    public LoginUserOtherEvent(OttoResponse<AuthInfo> response, Account account, User user) {
        super(response);

        this.account = account;
        this.user = user;
    }

}
