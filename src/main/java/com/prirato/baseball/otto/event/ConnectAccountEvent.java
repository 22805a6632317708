/*
 * An event whose response payload is an Account. It adds no fields of its own.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Account;
import com.prirato.baseball.otto.response.OttoResponse;

public class ConnectAccountEvent extends BaseResponseEvent<Account> {

    public ConnectAccountEvent(OttoResponse<Account> response) {
        super(response);
    }

}
