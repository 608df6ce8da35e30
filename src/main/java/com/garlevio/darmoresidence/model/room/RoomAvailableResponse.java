/*
 * Holds one room type, read-only. price and priceAfterDisc are separate Integers, and a saving is
 * their difference; e.g. 500000 and 400000 give 100000. disc is a String, and bigSale is a boxed
 * Boolean that reads null, not false, when absent.
 */
package com.garlevio.darmoresidence.model.room;

/**
 * One available room type. "room" reads "Name - Bed"; discCode "-" means no promo.
 */
public class RoomAvailableResponse {

    private String roomId;
    private String room;
    private String image;
    private Integer price;
    private Integer priceAfterDisc;
    /**
     * stock is a boxed Integer, so an absent value reads null, not zero.
     */
    private Integer stock;
    private String discCode;
    private String type;
    private String typeDisc;
    private String disc;
    private Boolean bigSale;

    public RoomAvailableResponse() {
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoom() {
        return room;
    }

    public String getImage() {
        return image;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getPriceAfterDisc() {
        return priceAfterDisc;
    }

    public Integer getStock() {
        return stock;
    }

    public String getDiscCode() {
        return discCode;
    }

    public String getType() {
        return type;
    }

    public String getTypeDisc() {
        return typeDisc;
    }

    public String getDisc() {
        return disc;
    }

    public Boolean getBigSale() {
        return bigSale;
    }
}
