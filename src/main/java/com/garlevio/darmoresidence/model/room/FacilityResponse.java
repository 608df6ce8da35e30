/*
 * Holds read-only name and icon strings; icon is text, not a loaded image resource.
 */
package com.garlevio.darmoresidence.model.room;

/**
 * One facility of a room type.
 */
public class FacilityResponse {

    private String name;
    private String icon;

    public FacilityResponse() {
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
