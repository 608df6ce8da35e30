package com.garlevio.darmoresidence.model.room;

/**
 * One night of the summary of charges.
 */
public class SummaryOfChargesResponse {

    private String date;
    private Integer price;
    private Integer priceAfterDisc;

    public SummaryOfChargesResponse() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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
}
