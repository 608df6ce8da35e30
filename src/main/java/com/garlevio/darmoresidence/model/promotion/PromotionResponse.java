/*
 * Holds one promotion as five read-only strings with no parsing or checks. Every field, including
 * tglMulaiPromo, tglAkhirPromo and gambarPromotion, reaches callers exactly as it was set and is
 * null when absent.
 */
package com.garlevio.darmoresidence.model.promotion;

/**
 * One promotion of the promotions list (PromotionActivity); the same keys travel through "detailPromotion".
 */
public class PromotionResponse {

    private String judulPromotion;
    private String tglMulaiPromo;
    private String tglAkhirPromo;
    private String deskripsiPromo;
    private String gambarPromotion;

    public PromotionResponse() {
    }

    public String getJudulPromotion() {
        return judulPromotion;
    }

    public String getTglMulaiPromo() {
        return tglMulaiPromo;
    }

    public String getTglAkhirPromo() {
        return tglAkhirPromo;
    }

    public String getDeskripsiPromo() {
        return deskripsiPromo;
    }

    public String getGambarPromotion() {
        return gambarPromotion;
    }
}
