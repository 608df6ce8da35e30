/*
 * Holds one area. namaLokasi and jarakLokasi have setters, while jenisLokasi and gambarLokasi are
 * read-only. jarakLokasi is a boxed Double that reads null when absent, and gambarLokasi is null,
 * not empty, when unset.
 */
package com.garlevio.darmoresidence.model.service;

import java.util.List;

/**
 * One recommended area: name, type, distance (km) and pictures.
 */
public class AreaResponse {

    private String namaLokasi;
    private String jenisLokasi;
    private Double jarakLokasi;
    private List<GambarLokasiResponse> gambarLokasi;

    public AreaResponse() {
    }

    public String getNamaLokasi() {
        return namaLokasi;
    }

    public void setNamaLokasi(String namaLokasi) {
        this.namaLokasi = namaLokasi;
    }

    public String getJenisLokasi() {
        return jenisLokasi;
    }

    public Double getJarakLokasi() {
        return jarakLokasi;
    }

    public void setJarakLokasi(Double jarakLokasi) {
        this.jarakLokasi = jarakLokasi;
    }

    public List<GambarLokasiResponse> getGambarLokasi() {
        return gambarLokasi;
    }
}
