/*
 * Holds the reply that lists restaurant vouchers. Each entry is a VoucherRestoResponse, and
 * payload is null, not empty, when the reply leaves it out.
 */
package com.garlevio.darmoresidence.model.detailresto;

import com.garlevio.darmoresidence.model.StatusResponse;
import java.util.List;

/**
 * A {status, payload} answer listing restaurant vouchers.
 */
public class ListVoucherRestoResponse {

    private StatusResponse status;
    private List<VoucherRestoResponse> payload;

    public ListVoucherRestoResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public List<VoucherRestoResponse> getPayload() {
        return payload;
    }
}
