/*
 * Holds one bill line, read-only. balance is the only number, a boxed Integer that reads null when
 * absent, while billNo, cashier and description are plain strings.
 */
package com.garlevio.darmoresidence.model.room;

/**
 * One transaction line of a hotel bill.
 */
public class TransactionResponse {

    private String billNo;
    private String cashier;
    private Integer balance;
    private String description;

    public TransactionResponse() {
    }

    public String getBillNo() {
        return billNo;
    }

    public String getCashier() {
        return cashier;
    }

    public Integer getBalance() {
        return balance;
    }

    public String getDescription() {
        return description;
    }
}
