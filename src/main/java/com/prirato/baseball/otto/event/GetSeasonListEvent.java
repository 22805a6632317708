/*
 * An event carrying an OttoResponse whose payload is a list of Season objects.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Season;
import com.prirato.baseball.otto.response.OttoResponse;

import java.util.List;

public class GetSeasonListEvent extends BaseResponseEvent<List<Season>> {
    public GetSeasonListEvent(OttoResponse<List<Season>> response) {
        super(response);
    }
}
