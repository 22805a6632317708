/*
 * An event carrying an OttoResponse whose payload is a list of Transaction records.
 */
package com.prirato.baseball.otto.event;

import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.otto.response.OttoResponse;

import java.util.List;

public class GetTransactionsEvent extends BaseResponseEvent<List<Transaction>> {

    public GetTransactionsEvent(OttoResponse<List<Transaction>> response) {
        super(response);
    }
}
