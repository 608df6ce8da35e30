/*
 * Holds a read-only status and one shared PayloadResponse. Which payload fields are filled depends
 * on the reply, so callers read only the fields their call returns.
 */
package com.garlevio.darmoresidence.model.room;

import com.garlevio.darmoresidence.model.PayloadResponse;
import com.garlevio.darmoresidence.model.StatusResponse;

/**
 * A {status, payload} answer with one payload object (points, nights, booking, bill detail, room detail).
 */
public class RoomResponse {

    private StatusResponse status;
    private PayloadResponse payload;

    public RoomResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public PayloadResponse getPayload() {
        return payload;
    }
}
