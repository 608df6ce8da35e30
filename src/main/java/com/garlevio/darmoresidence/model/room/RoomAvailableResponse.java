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

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getPriceAfterDisc() {
        return priceAfterDisc;
    }

    public void setPriceAfterDisc(Integer priceAfterDisc) {
        this.priceAfterDisc = priceAfterDisc;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public String getDiscCode() {
        return discCode;
    }

    public void setDiscCode(String discCode) {
        this.discCode = discCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDisc() {
        return typeDisc;
    }

    public void setTypeDisc(String typeDisc) {
        this.typeDisc = typeDisc;
    }

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public Boolean getBigSale() {
        return bigSale;
    }

    public void setBigSale(Boolean bigSale) {
        this.bigSale = bigSale;
    }
}
