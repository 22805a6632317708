/*
 * An event wrapping an OttoResponse with a single UserStats payload.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.UserStats;
import com.prirato.baseball.otto.response.OttoResponse;

public class GetUserStatsEvent extends BaseResponseEvent<UserStats> {
    public GetUserStatsEvent(OttoResponse<UserStats> response) {
        super(response);
    }
}
