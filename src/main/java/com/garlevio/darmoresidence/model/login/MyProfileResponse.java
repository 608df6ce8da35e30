/*
 * Keeps the user's profile as plain strings with getters and setters, so a screen can build a
 * profile, change single fields and read them back. Nothing here checks or converts a value:
 * birthdayDate stays text in whatever form it was set, and the status fields are strings, not
 * booleans.
 */
package com.garlevio.darmoresidence.model.login;

/**
 * The signed-in user's profile as stored in the "myProfile" preferences.
 */
public class MyProfileResponse {

    private String userId;
    private String name;
    private String email;
    /**
     * statusEmail and statusPhoneNumber are stored beside their values, but changing email or
     * phoneNumber here does not touch either status.
     */
    private String statusEmail;
    private String phoneNumber;
    private String statusPhoneNumber;
    private String address;
    private String birthdayPlace;
    private String birthdayDate;

    /**
     * Starts with every field null, and each getter returns null until its setter runs, so code
     * reading a partly filled profile must allow for that.
     */
    public MyProfileResponse() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatusEmail() {
        return statusEmail;
    }

    public void setStatusEmail(String statusEmail) {
        this.statusEmail = statusEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStatusPhoneNumber() {
        return statusPhoneNumber;
    }

    public void setStatusPhoneNumber(String statusPhoneNumber) {
        this.statusPhoneNumber = statusPhoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthdayPlace() {
        return birthdayPlace;
    }

    public void setBirthdayPlace(String birthdayPlace) {
        this.birthdayPlace = birthdayPlace;
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }
}
