/*
 * Carries one cart line. Every field has a getter and a setter, so app code can build or edit an
 * item as well as read it. Numbers are boxed, so any field left unset reads as null and must be
 * checked before arithmetic.
 */
package com.garlevio.darmoresidence.model.detailresto;

/**
 * One item of the restaurant cart, with its tax and service shares.
 */
public class ItemDetailRestoResponse {

    private String id;
    private String name;
    /**
     * price and quantity are separate Integers and no line total is stored, so callers multiply
     * them; e.g. price 25000 with quantity 2 gives 50000.
     */
    private Integer price;
    private Integer quantity;
    private String specifications;
    private String modifiers;
    private String photos;
    /**
     * index is an Integer kept with the item, and nothing in this class ties it to a list
     * position.
     */
    private Integer index;
    /**
     * tax, service and serviceValue are Double while taxValue is Integer, so sums that mix them
     * need an explicit conversion.
     */
    private Double tax;
    private Integer taxId;
    private Integer taxValue;
    private Double service;
    private Integer serviceId;
    private Double serviceValue;

    /**
     * Leaves every field null; callers fill the item through the setters.
     */
    public ItemDetailRestoResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getModifiers() {
        return modifiers;
    }

    public void setModifiers(String modifiers) {
        this.modifiers = modifiers;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Integer getTaxId() {
        return taxId;
    }

    public void setTaxId(Integer taxId) {
        this.taxId = taxId;
    }

    public Integer getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(Integer taxValue) {
        this.taxValue = taxValue;
    }

    public Double getService() {
        return service;
    }

    public void setService(Double service) {
        this.service = service;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public Double getServiceValue() {
        return serviceValue;
    }

    public void setServiceValue(Double serviceValue) {
        this.serviceValue = serviceValue;
    }
}
