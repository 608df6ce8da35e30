/*
 * Holds a read-only status and a list of PayloadVoucherResponse, the one entry class that voucher
 * lists and extras lists share. payload is null when absent.
 */
package com.garlevio.darmoresidence.model.room;

import com.garlevio.darmoresidence.model.StatusResponse;
import java.util.List;

/**
 * A {status, payload} answer listing vouchers or extras.
 */
public class VoucherResponse {

    private StatusResponse status;
    private List<PayloadVoucherResponse> payload;

    public VoucherResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public List<PayloadVoucherResponse> getPayload() {
        return payload;
    }
}
