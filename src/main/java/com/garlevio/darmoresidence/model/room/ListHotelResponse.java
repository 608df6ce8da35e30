/*
 * Holds a reply whose payload is a list of the shared PayloadResponse type, so one class serves
 * every list reply of that shape. payload is null, not empty, when absent.
 */
package com.garlevio.darmoresidence.model.room;

import com.garlevio.darmoresidence.model.PayloadResponse;
import com.garlevio.darmoresidence.model.StatusResponse;
import java.util.List;

/**
 * A {status, payload} answer whose payload is a list (hotels, booking history).
 */
public class ListHotelResponse {

    private StatusResponse status;
    private List<PayloadResponse> payload;

    public ListHotelResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public List<PayloadResponse> getPayload() {
        return payload;
    }
}
