/*
 * Generic base for the events below. Each one carries the OttoResponse<T> passed to its
 * constructor in a public field.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.otto.response.OttoResponse;

public class BaseResponseEvent<T> {

    public OttoResponse<T> response;

    public BaseResponseEvent(OttoResponse<T> response) {
        super();

        this.response = response;
    }

}
