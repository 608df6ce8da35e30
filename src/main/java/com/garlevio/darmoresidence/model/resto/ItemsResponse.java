/*
 * Holds one menu item's name and price with setters, so app code can build items itself. price is
 * a boxed Integer and reads null until it is set.
 */
package com.garlevio.darmoresidence.model.resto;

/**
 * One restaurant menu item.
 */
public class ItemsResponse {

    private String name;
    private Integer price;

    public ItemsResponse() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }
}
