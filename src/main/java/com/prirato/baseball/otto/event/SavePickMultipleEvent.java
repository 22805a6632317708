/*
 * An event whose response payload is a list of Integer values. It adds no fields of its own.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.otto.response.OttoResponse;

import java.util.List;

public class SavePickMultipleEvent extends BaseResponseEvent<List<Integer>> {
    public SavePickMultipleEvent(OttoResponse<List<Integer>> response) {
        super(response);
    }
}
