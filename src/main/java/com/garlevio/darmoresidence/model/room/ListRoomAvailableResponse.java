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

    public void setStatus(StatusResponse status) {
        this.status = status;
    }

    public List<RoomAvailableResponse> getPayload() {
        return payload;
    }

    public void setPayload(List<RoomAvailableResponse> payload) {
        this.payload = payload;
    }
}
