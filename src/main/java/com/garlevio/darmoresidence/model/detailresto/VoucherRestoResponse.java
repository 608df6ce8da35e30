/*
 * Describes one restaurant voucher. Its fields are private and have only getters, so app code
 * cannot change a voucher once it exists.
 */
package com.garlevio.darmoresidence.model.detailresto;

/**
 * A restaurant voucher: tipeDiskon "%" (nominalDiskon is a percentage) or "Rp" (nominalDiskon is an amount); totalDiskon is the discount the server computed for a given total (voucher check only).
 */
public class VoucherRestoResponse {

    private String voucherCode;
    private String voucherName;
    private String description;
    private String tipeDiskon;
    private Integer nominalDiskon;
    /**
     * minTransaction and the discount numbers are boxed Integers, so an absent value reads as null
     * and must be checked before a total is compared against it.
     */
    private Integer minTransaction;
    private Integer totalDiskon;

    public VoucherRestoResponse() {
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public String getDescription() {
        return description;
    }

    public String getTipeDiskon() {
        return tipeDiskon;
    }

    public Integer getNominalDiskon() {
        return nominalDiskon;
    }

    public Integer getMinTransaction() {
        return minTransaction;
    }

    public Integer getTotalDiskon() {
        return totalDiskon;
    }
}
