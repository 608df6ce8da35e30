/*
 * Puts the fields of two kinds of entry into one class: the Ekstra fields with harga and
 * jenisHarga, and the disc fields with description. Fields that a reply leaves out stay null, so
 * callers read only the group that their list fills.
 */
package com.garlevio.darmoresidence.model.room;

/**
 * One entry of a voucher list or of a hotel's extras (accommodation) list.
 */
public class PayloadVoucherResponse {

    /**
     * idEkstra, harga, jenisHarga and qtyEkstra have setters, so app code can change an entry's
     * quantity or price in place; the other fields are read-only.
     */
    private String idEkstra;
    private String namaEkstra;
    private Integer harga;
    private String jenisHarga;
    private Integer qtyEkstra;
    private String discCode;
    private String discName;
    private String discountType;
    private String canBeCombineVoucher;
    private String description;

    public PayloadVoucherResponse() {
    }

    public String getIdEkstra() {
        return idEkstra;
    }

    public void setIdEkstra(String idEkstra) {
        this.idEkstra = idEkstra;
    }

    public String getNamaEkstra() {
        return namaEkstra;
    }

    public Integer getHarga() {
        return harga;
    }

    public void setHarga(Integer harga) {
        this.harga = harga;
    }

    public String getJenisHarga() {
        return jenisHarga;
    }

    public void setJenisHarga(String jenisHarga) {
        this.jenisHarga = jenisHarga;
    }

    public Integer getQtyEkstra() {
        return qtyEkstra;
    }

    public void setQtyEkstra(Integer qtyEkstra) {
        this.qtyEkstra = qtyEkstra;
    }

    public String getDiscCode() {
        return discCode;
    }

    public String getDiscName() {
        return discName;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getCanBeCombineVoucher() {
        return canBeCombineVoucher;
    }

    public String getDescription() {
        return description;
    }
}
