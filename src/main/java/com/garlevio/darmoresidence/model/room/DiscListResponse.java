package com.garlevio.darmoresidence.model.room;

/**
 * One discount applied to the room detail price.
 */
public class DiscListResponse {

    private String discCode;
    private String discName;
    private Integer discount;
    private String discountType;
    private String canBeCombineVoucher;

    public DiscListResponse() {
    }

    public String getDiscCode() {
        return discCode;
    }

    public void setDiscCode(String discCode) {
        this.discCode = discCode;
    }

    public String getDiscName() {
        return discName;
    }

    public void setDiscName(String discName) {
        this.discName = discName;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getCanBeCombineVoucher() {
        return canBeCombineVoucher;
    }

    public void setCanBeCombineVoucher(String canBeCombineVoucher) {
        this.canBeCombineVoucher = canBeCombineVoucher;
    }
}
