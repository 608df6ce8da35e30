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

    public void setStatus(StatusResponse status) {
        this.status = status;
    }

    public VoucherRestoResponse getPayload() {
        return payload;
    }

    public void setPayload(VoucherRestoResponse payload) {
        this.payload = payload;
    }
}
