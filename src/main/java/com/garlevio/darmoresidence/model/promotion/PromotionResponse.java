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

    public void setJudulPromotion(String judulPromotion) {
        this.judulPromotion = judulPromotion;
    }

    public String getTglMulaiPromo() {
        return tglMulaiPromo;
    }

    public void setTglMulaiPromo(String tglMulaiPromo) {
        this.tglMulaiPromo = tglMulaiPromo;
    }

    public String getTglAkhirPromo() {
        return tglAkhirPromo;
    }

    public void setTglAkhirPromo(String tglAkhirPromo) {
        this.tglAkhirPromo = tglAkhirPromo;
    }

    public String getDeskripsiPromo() {
        return deskripsiPromo;
    }

    public void setDeskripsiPromo(String deskripsiPromo) {
        this.deskripsiPromo = deskripsiPromo;
    }

    public String getGambarPromotion() {
        return gambarPromotion;
    }

    public void setGambarPromotion(String gambarPromotion) {
        this.gambarPromotion = gambarPromotion;
    }
}
