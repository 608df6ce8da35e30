/*
 * Gson data holder for the "payload" object, kept flat rather than split into one class per call.
 * Every field is nullable and stays null when the JSON lacks its key, so a reader must know which
 * call produced an instance before trusting a field. Fields from roomId to email have setters; the
 * rest have getters only and are filled by deserialisation. Gson matches JSON keys to field names
 * letter for letter, so renaming a field stops it from being filled.
 */
package com.garlevio.darmoresidence.model;

import com.garlevio.darmoresidence.model.login.MyProfileResponse;
import com.garlevio.darmoresidence.model.login.UserLoginResponse;
import com.garlevio.darmoresidence.model.room.BookingDetailResponse;
import com.garlevio.darmoresidence.model.room.BookingResponse;
import com.garlevio.darmoresidence.model.room.DataTaxResponse;
import com.garlevio.darmoresidence.model.room.DiscListResponse;
import com.garlevio.darmoresidence.model.room.FacilityResponse;
import com.garlevio.darmoresidence.model.room.SummaryOfChargesResponse;
import com.garlevio.darmoresidence.model.room.TransactionResponse;
import com.garlevio.darmoresidence.model.service.GambarLokasiResponse;
import java.util.List;

/**
 * The "payload" object shared by requests and answers. Each call fills only the fields it needs:
 * room search and booking requests, profile edits, the mobile config, the login answer, the
 * hotel list, member points, booking history, bill detail and room detail.
 */
public class PayloadResponse {

    /**
     * roomId, startDate and endDate are plain strings: this class does no date parsing or format
     * check, so whatever text is set or received is kept as is.
     */
    private String roomId;
    private String startDate;
    private String endDate;
    /**
     * Boxed Integer, so an absent key stays null; a Kotlin caller that reads it as Int unboxes it
     * and throws NullPointerException on null.
     */
    private Integer guest;
    private Integer totalRoom;
    /**
     * Gson deserialises nested objects into their own classes; an absent key leaves the reference
     * null rather than an empty object.
     */
    private BookingResponse booking;
    private BookingDetailResponse bookingDetail;
    private String name;
    private String address;
    private String birthdayPlace;
    private String birthdayDate;
    private String password;
    private String phoneNumber;
    private String otp;
    /**
     * email is the last field with a setter; every field from hotelId down can only be read.
     */
    private String email;
    private String hotelId;
    /**
     * From splashScreen to colorAccent the fields are strings with no defaults here, so a caller
     * that needs a fallback must supply it, as BookFragment does for its preference reads.
     */
    private String splashScreen;
    private String splashScreenTitle;
    private String splashScreenSubtitle;
    /**
     * Gson reads the JSON key spelled exactly as this field, and the getter keeps the same
     * spelling, so renaming the field alone would leave it null.
     */
    private String splashScrenDescription;
    private String homeBg;
    private String homeTitle;
    private String homeSubtitle;
    private String homeDescription;
    private String signInBanner;
    private String registerBg;
    private String otpBg;
    private String signupBgImg;
    /**
     * Colours are kept as raw text with no parsing or check here, so an invalid value shows up
     * only where it is parsed.
     */
    private String colorPrimary;
    private String colorSecondary;
    private String colorAccent;
    /**
     * userLogin and myProfile hold nested objects of the login answer; each is null when the JSON
     * lacks its key.
     */
    private UserLoginResponse userLogin;
    private MyProfileResponse myProfile;
    /**
     * Boolean, not boolean: a missing key gives null. In Kotlin, requiredPassword == true
     * therefore treats null like false, while requiredPassword == false does not.
     */
    private Boolean requiredPassword;
    private String hotelName;
    private String apiKey;
    /**
     * poinMember and historyNight are Integer, so a JSON number outside int range, or one with a
     * fraction, makes Gson throw while reading the whole answer.
     */
    private Integer poinMember;
    private Integer historyNight;
    private String webviewPayment;
    private String room;
    private String period;
    private String img;
    /**
     * reservationNumber is a String, so leading zeros and letters survive, and a JSON number there
     * is read as its text form.
     */
    private String reservationNumber;
    private DataTaxResponse dataTax;
    /**
     * totalDeposite, billHotel, poin, price and the room totals are whole numbers held as Integer,
     * each null when absent, so check for null before doing arithmetic with them.
     */
    private Integer totalDeposite;
    /**
     * Lists are null, not empty, when the key is absent; an empty JSON array gives an empty list.
     */
    private List<TransactionResponse> transaction;
    private String alamatKantor;
    private Integer billHotel;
    private Integer poin;
    private Integer price;
    private String guestName;
    private String checkinDate;
    private String checkoutDate;
    private String paymentType;
    private String roomType;
    private String bedType;
    private String buildingName;
    private String roomNumber;
    private Integer roomRate;
    private Integer totalMalam;
    private Integer totalDisc;
    private Integer totalPrice;
    private Integer totalSoc;
    private Integer totalSocAfterDisc;
    private String roomInformation;
    private Integer roomPrice;
    private String image;
    private String kebijakanCancel;
    /**
     * canBeCombine is a String, so a JSON true or 1 is read as the text "true" or "1" and must be
     * compared as text.
     */
    private String canBeCombine;
    private String discountType;
    private Integer capacity;
    /**
     * The generic field type keeps each list's element type, so Gson builds GambarLokasiResponse
     * and the other element classes rather than maps.
     */
    private List<GambarLokasiResponse> gambar;
    private List<SummaryOfChargesResponse> summaryOfCharges;
    private List<FacilityResponse> facility;
    private List<DiscListResponse> discList;

    /**
     * Public no-argument constructor that Gson uses to create the instance before it applies the
     * JSON.
     */
    public PayloadResponse() {
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getGuest() {
        return guest;
    }

    /**
     * Takes Integer, so null can be set to clear the value.
     */
    public void setGuest(Integer guest) {
        this.guest = guest;
    }

    public Integer getTotalRoom() {
        return totalRoom;
    }

    public void setTotalRoom(Integer totalRoom) {
        this.totalRoom = totalRoom;
    }

    public BookingResponse getBooking() {
        return booking;
    }

    public void setBooking(BookingResponse booking) {
        this.booking = booking;
    }

    public BookingDetailResponse getBookingDetail() {
        return bookingDetail;
    }

    public void setBookingDetail(BookingDetailResponse bookingDetail) {
        this.bookingDetail = bookingDetail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHotelId() {
        return hotelId;
    }

    public String getSplashScreen() {
        return splashScreen;
    }

    public String getSplashScreenTitle() {
        return splashScreenTitle;
    }

    public String getSplashScreenSubtitle() {
        return splashScreenSubtitle;
    }

    public String getSplashScrenDescription() {
        return splashScrenDescription;
    }

    public String getHomeBg() {
        return homeBg;
    }

    public String getHomeTitle() {
        return homeTitle;
    }

    public String getHomeSubtitle() {
        return homeSubtitle;
    }

    public String getHomeDescription() {
        return homeDescription;
    }

    public String getSignInBanner() {
        return signInBanner;
    }

    public String getRegisterBg() {
        return registerBg;
    }

    public String getOtpBg() {
        return otpBg;
    }

    public String getSignupBgImg() {
        return signupBgImg;
    }

    public String getColorPrimary() {
        return colorPrimary;
    }

    public String getColorSecondary() {
        return colorSecondary;
    }

    public String getColorAccent() {
        return colorAccent;
    }

    public UserLoginResponse getUserLogin() {
        return userLogin;
    }

    public MyProfileResponse getMyProfile() {
        return myProfile;
    }

    /**
     * Returns the boxed value as stored; no default replaces null.
     */
    public Boolean getRequiredPassword() {
        return requiredPassword;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Integer getPoinMember() {
        return poinMember;
    }

    public Integer getHistoryNight() {
        return historyNight;
    }

    public String getWebviewPayment() {
        return webviewPayment;
    }

    public String getRoom() {
        return room;
    }

    public String getPeriod() {
        return period;
    }

    public String getImg() {
        return img;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public DataTaxResponse getDataTax() {
        return dataTax;
    }

    public Integer getTotalDeposite() {
        return totalDeposite;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen through this
     * object.
     */
    public List<TransactionResponse> getTransaction() {
        return transaction;
    }

    public String getAlamatKantor() {
        return alamatKantor;
    }

    public Integer getBillHotel() {
        return billHotel;
    }

    public Integer getPoin() {
        return poin;
    }

    public Integer getPrice() {
        return price;
    }

    public String getGuestName() {
        return guestName;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getBedType() {
        return bedType;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public Integer getRoomRate() {
        return roomRate;
    }

    public Integer getTotalMalam() {
        return totalMalam;
    }

    public Integer getTotalDisc() {
        return totalDisc;
    }

    public Integer getTotalPrice() {
        return totalPrice;
    }

    public Integer getTotalSoc() {
        return totalSoc;
    }

    public Integer getTotalSocAfterDisc() {
        return totalSocAfterDisc;
    }

    public String getRoomInformation() {
        return roomInformation;
    }

    public Integer getRoomPrice() {
        return roomPrice;
    }

    public String getImage() {
        return image;
    }

    public String getKebijakanCancel() {
        return kebijakanCancel;
    }

    public String getCanBeCombine() {
        return canBeCombine;
    }

    public String getDiscountType() {
        return discountType;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public List<GambarLokasiResponse> getGambar() {
        return gambar;
    }

    public List<SummaryOfChargesResponse> getSummaryOfCharges() {
        return summaryOfCharges;
    }

    public List<FacilityResponse> getFacility() {
        return facility;
    }

    public List<DiscListResponse> getDiscList() {
        return discList;
    }
}
