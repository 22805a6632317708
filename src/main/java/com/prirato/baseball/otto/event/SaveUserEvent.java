/*
 * An event whose response holds a User payload. It adds no fields of its own.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.response.OttoResponse;

public class SaveUserEvent extends BaseResponseEvent<User> {

    public SaveUserEvent(OttoResponse<User> response) {
        super(response);
    }
}
