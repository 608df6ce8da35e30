/*
 * Holds one discount, read-only. discount is the only number; discountType and canBeCombineVoucher
 * are strings, so callers compare their text rather than test a boolean, and every field is null
 * when absent.
 */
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

    public String getDiscName() {
        return discName;
    }

    public Integer getDiscount() {
        return discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getCanBeCombineVoucher() {
        return canBeCombineVoucher;
    }
}
