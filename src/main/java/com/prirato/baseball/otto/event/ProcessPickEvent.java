/*
 * An event wrapping an OttoResponse with a single Pick payload.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Pick;
import com.prirato.baseball.otto.response.OttoResponse;

public class ProcessPickEvent extends BaseResponseEvent<Pick> {
    public ProcessPickEvent(OttoResponse<Pick> response) {
        super(response);
    }
}
