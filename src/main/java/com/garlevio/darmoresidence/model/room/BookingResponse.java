/*
 * Holds a booking's guest and stay fields with getters and setters, so a screen can fill it one
 * field at a time. Nothing here checks the values: the dates are strings in whatever form they
 * were set, and total is never worked out from the other fields.
 */
package com.garlevio.darmoresidence.model.room;

/**
 * The "booking" part of a room booking: the guest and the stay.
 */
public class BookingResponse {

    private String orderName;
    private String orderEmail;
    private String orderAddress;
    private String orderTelp;
    private Integer qtyPerson;
    /**
     * qtyRoom is a String while qtyPerson is an Integer, so qtyRoom must be parsed before any
     * arithmetic; e.g. "2" must become 2.
     */
    private String qtyRoom;
    private String checkinDate;
    private String checkoutDate;
    /**
     * total stays null until it is set, and unboxing an unset total throws a NullPointerException.
     */
    private Integer total;

    public BookingResponse() {
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderEmail() {
        return orderEmail;
    }

    public void setOrderEmail(String orderEmail) {
        this.orderEmail = orderEmail;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getOrderTelp() {
        return orderTelp;
    }

    public void setOrderTelp(String orderTelp) {
        this.orderTelp = orderTelp;
    }

    public Integer getQtyPerson() {
        return qtyPerson;
    }

    public void setQtyPerson(Integer qtyPerson) {
        this.qtyPerson = qtyPerson;
    }

    public String getQtyRoom() {
        return qtyRoom;
    }

    public void setQtyRoom(String qtyRoom) {
        this.qtyRoom = qtyRoom;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public void setCheckoutDate(String checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
