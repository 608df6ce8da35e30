/*
 * Holds a single read-only urlImg string, which is null when absent.
 */
package com.garlevio.darmoresidence.model.service;

/**
 * One picture URL.
 */
public class GambarLokasiResponse {

    private String urlImg;

    public GambarLokasiResponse() {
    }

    public String getUrlImg() {
        return urlImg;
    }
}
