/*
 * Holds the server's reply to a voucher check. It has only getters, so status and payload are
 * read-only to app code and stay null until the reply sets them.
 */
package com.garlevio.darmoresidence.model.detailresto;

import com.garlevio.darmoresidence.model.StatusResponse;

/**
 * A {status, payload} answer of a restaurant voucher check: the voucher with its computed totalDiskon.
 */
public class CheckVoucherRestoResponse {

    private StatusResponse status;
    private VoucherRestoResponse payload;

    public CheckVoucherRestoResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public VoucherRestoResponse getPayload() {
        return payload;
    }
}
