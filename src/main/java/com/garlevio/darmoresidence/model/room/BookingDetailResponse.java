/*
 * Holds roomId, price, room and dataSoc, all read-only. room is an Integer while roomId is a
 * String, so the two are not interchangeable, and every field is null when absent.
 */
package com.garlevio.darmoresidence.model.room;

/**
 * The "bookingDetail" part of a room detail answer, sent back with the booking.
 */
public class BookingDetailResponse {

    private String roomId;
    private Integer price;
    private Integer room;
    private String dataSoc;

    public BookingDetailResponse() {
    }

    public String getRoomId() {
        return roomId;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getRoom() {
        return room;
    }

    public String getDataSoc() {
        return dataSoc;
    }
}
