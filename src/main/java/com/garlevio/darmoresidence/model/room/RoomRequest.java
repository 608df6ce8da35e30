/*
 * Pairs a session with a payload through setters, so app code fills both parts, and a part left
 * unset stays null.
 */
package com.garlevio.darmoresidence.model.room;

import com.garlevio.darmoresidence.model.PayloadResponse;
import com.garlevio.darmoresidence.model.SessionResponse;

/**
 * A {session, payload} request.
 */
public class RoomRequest {

    /**
     * payload uses the shared PayloadResponse type, so this one request shape can carry any
     * payload of that type.
     */
    private SessionResponse session;
    private PayloadResponse payload;

    public RoomRequest() {
    }

    public SessionResponse getSession() {
        return session;
    }

    public void setSession(SessionResponse session) {
        this.session = session;
    }

    public PayloadResponse getPayload() {
        return payload;
    }

    public void setPayload(PayloadResponse payload) {
        this.payload = payload;
    }
}
