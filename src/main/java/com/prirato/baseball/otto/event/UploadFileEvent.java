/*
 * An event carrying only an OttoResponse with a Void payload.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.otto.response.OttoResponse;

public class UploadFileEvent extends BaseResponseEvent<Void> {

    public UploadFileEvent(OttoResponse<Void> response) {
        super(response);
    }

}
