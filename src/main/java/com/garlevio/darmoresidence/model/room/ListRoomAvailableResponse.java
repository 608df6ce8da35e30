/*
 * Holds a read-only status and a list of RoomAvailableResponse. Callers check status before
 * payload, which stays null rather than empty when the reply has none.
 */
package com.garlevio.darmoresidence.model.room;

import com.garlevio.darmoresidence.model.StatusResponse;
import java.util.List;

/**
 * Answer of the room availability search.
 */
public class ListRoomAvailableResponse {

    private StatusResponse status;
    private List<RoomAvailableResponse> payload;

    public ListRoomAvailableResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public List<RoomAvailableResponse> getPayload() {
        return payload;
    }
}
