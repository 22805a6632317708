/*
 * An event whose response payload is a list of LeaderboardStats entries. It adds no fields of its
 * own.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.LeaderboardStats;
import com.prirato.baseball.otto.response.OttoResponse;

import java.util.List;

public class GetLeaderboardEvent extends BaseResponseEvent<List<LeaderboardStats>> {

    public GetLeaderboardEvent(OttoResponse<List<LeaderboardStats>> response) {
        super(response);
    }
}
