/*
 * An event wrapping an OttoResponse with a single Pick payload.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Pick;
import com.prirato.baseball.otto.response.OttoResponse;

public class SavePickEvent extends BaseResponseEvent<Pick> {
    public SavePickEvent(OttoResponse<Pick> response) {
        super(response);
    }
}
