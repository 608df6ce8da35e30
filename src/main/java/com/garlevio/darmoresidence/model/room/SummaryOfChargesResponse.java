/*
 * Holds a night's date as text plus price and priceAfterDisc, all read-only. The night's discount
 * is their difference; e.g. 300000 and 250000 give 50000.
 */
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

    public Integer getPrice() {
        return price;
    }

    public Integer getPriceAfterDisc() {
        return priceAfterDisc;
    }
}
