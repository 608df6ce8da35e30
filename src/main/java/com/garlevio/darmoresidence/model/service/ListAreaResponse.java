/*
 * Holds a read-only status and a list of AreaResponse. TripsFragment checks status for "000"
 * before it copies payload into its own list.
 */
package com.garlevio.darmoresidence.model.service;

import com.garlevio.darmoresidence.model.StatusResponse;
import java.util.List;

/**
 * A {status, payload} answer listing areas.
 */
public class ListAreaResponse {

    private StatusResponse status;
    private List<AreaResponse> payload;

    public ListAreaResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public List<AreaResponse> getPayload() {
        return payload;
    }
}
