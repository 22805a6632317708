/*
 * An event carrying an OttoResponse whose payload is a single Transaction.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.otto.response.OttoResponse;

public class SaveTransactionEvent extends BaseResponseEvent<Transaction> {
    public SaveTransactionEvent(OttoResponse<Transaction> response) {
        super(response);
    }
}
