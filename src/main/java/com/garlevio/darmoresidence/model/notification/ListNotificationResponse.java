/*
 * Holds the reply that lists notifications. payload is a List of NotificationResponse and stays
 * null, not empty, when unset, so callers guard before they iterate.
 */
package com.garlevio.darmoresidence.model.notification;

import com.garlevio.darmoresidence.model.StatusResponse;
import java.util.List;

/**
 * A {status, payload} answer listing notifications of one type.
 */
public class ListNotificationResponse {

    private StatusResponse status;
    private List<NotificationResponse> payload;

    public ListNotificationResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public List<NotificationResponse> getPayload() {
        return payload;
    }
}
