/*
 * An event carrying an OttoResponse whose payload is a list of OnDeck items.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.OnDeck;
import com.prirato.baseball.otto.response.OttoResponse;

import java.util.List;

public class GetOnDeckListEvent extends BaseResponseEvent<List<OnDeck>> {
    public GetOnDeckListEvent(OttoResponse<List<OnDeck>> response) {
        super(response);
    }
}
