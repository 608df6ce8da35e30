/*
 * Holds a read-only status and the promotions list. Callers check status before payload, which is
 * null rather than an empty list when the reply leaves it out.
 */
package com.garlevio.darmoresidence.model.promotion;

import com.garlevio.darmoresidence.model.StatusResponse;
import java.util.List;

/**
 * A {status, payload} answer whose payload is the list of promotions.
 */
public class ListPromotionResponse {

    private StatusResponse status;
    private List<PromotionResponse> payload;

    public ListPromotionResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public List<PromotionResponse> getPayload() {
        return payload;
    }
}
