/*
 * Holds tax, service and gross as read-only Integers. gross is kept as received rather than summed
 * here, and each field reads null when absent.
 */
package com.garlevio.darmoresidence.model.room;

/**
 * Tax, service and gross amounts of a hotel bill.
 */
public class DataTaxResponse {

    private Integer tax;
    private Integer service;
    private Integer gross;

    public DataTaxResponse() {
    }

    public Integer getTax() {
        return tax;
    }

    public Integer getService() {
        return service;
    }

    public Integer getGross() {
        return gross;
    }
}
