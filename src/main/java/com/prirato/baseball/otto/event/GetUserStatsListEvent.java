/*
 * An event carrying an OttoResponse whose payload is a list of UserStats, one entry per user.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.UserStats;
import com.prirato.baseball.otto.response.OttoResponse;

import java.util.List;

public class GetUserStatsListEvent extends BaseResponseEvent<List<UserStats>> {
    public GetUserStatsListEvent(OttoResponse<List<UserStats>> response) {
        super(response);
    }
}
