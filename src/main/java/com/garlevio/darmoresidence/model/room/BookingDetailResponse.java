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

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getRoom() {
        return room;
    }

    public void setRoom(Integer room) {
        this.room = room;
    }

    public String getDataSoc() {
        return dataSoc;
    }

    public void setDataSoc(String dataSoc) {
        this.dataSoc = dataSoc;
    }
}
