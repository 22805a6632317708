/*
 * An event with a UserVerification payload. It also holds a VerificationType set when it is
 * created, which the constants give as either 0 for user or 1 for challenge.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.UserVerification;
import com.prirato.baseball.otto.response.OttoResponse;

public class VerificationEvent extends BaseResponseEvent<UserVerification> {
    public static final int VERIFICATION_TYPE_USER = 0;
    public static final int VERIFICATION_TYPE_CHALLENGE = 1;

    public int VerificationType;

    public VerificationEvent(OttoResponse<UserVerification> response, int verificationType) {
        super(response);

        VerificationType = verificationType;
    }
}
