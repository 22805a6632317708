/*
 * An event carrying an OttoResponse whose payload is a list of User objects.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.response.OttoResponse;

import java.util.List;

public class GetUserListEvent extends BaseResponseEvent<List<User>> {

    public GetUserListEvent(OttoResponse<List<User>> response) {
        super(response);
    }
}
