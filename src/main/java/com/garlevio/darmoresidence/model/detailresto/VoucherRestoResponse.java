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
    private Integer minTransaction;
    private Integer totalDiskon;

    public VoucherRestoResponse() {
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTipeDiskon() {
        return tipeDiskon;
    }

    public void setTipeDiskon(String tipeDiskon) {
        this.tipeDiskon = tipeDiskon;
    }

    public Integer getNominalDiskon() {
        return nominalDiskon;
    }

    public void setNominalDiskon(Integer nominalDiskon) {
        this.nominalDiskon = nominalDiskon;
    }

    public Integer getMinTransaction() {
        return minTransaction;
    }

    public void setMinTransaction(Integer minTransaction) {
        this.minTransaction = minTransaction;
    }

    public Integer getTotalDiskon() {
        return totalDiskon;
    }

    public void setTotalDiskon(Integer totalDiskon) {
        this.totalDiskon = totalDiskon;
    }
}
