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
 * The "payload" object shared by requests and answers. Each call fills only the fields it needs
 * (see API-SPEC.md): room search and booking requests, profile edits, the mobile config, the
 * login answer, the hotel list, member points, booking history, bill detail and room detail.
 */
public class PayloadResponse {

    private String roomId;
    private String startDate;
    private String endDate;
    private Integer guest;
    private Integer totalRoom;
    private BookingResponse booking;
    private BookingDetailResponse bookingDetail;
    private String name;
    private String address;
    private String birthdayPlace;
    private String birthdayDate;
    private String password;
    private String phoneNumber;
    private String otp;
    private String email;
    private String hotelId;
    private String splashScreen;
    private String splashScreenTitle;
    private String splashScreenSubtitle;
    private String splashScrenDescription;
    private String homeBg;
    private String homeTitle;
    private String homeSubtitle;
    private String homeDescription;
    private String signInBanner;
    private String registerBg;
    private String otpBg;
    private String signupBgImg;
    private String colorPrimary;
    private String colorSecondary;
    private String colorAccent;
    private UserLoginResponse userLogin;
    private MyProfileResponse myProfile;
    private Boolean requiredPassword;
    private String loginType;
    private String hotelName;
    private String apiKey;
    private Integer poinMember;
    private Integer historyNight;
    private String webviewPayment;
    private String room;
    private String period;
    private String img;
    private String reservationNumber;
    private DataTaxResponse dataTax;
    private Integer totalDeposite;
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
    private String canBeCombine;
    private String discountType;
    private Integer capacity;
    private List<GambarLokasiResponse> gambar;
    private List<SummaryOfChargesResponse> summaryOfCharges;
    private List<FacilityResponse> facility;
    private List<DiscListResponse> discList;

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

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getSplashScreen() {
        return splashScreen;
    }

    public void setSplashScreen(String splashScreen) {
        this.splashScreen = splashScreen;
    }

    public String getSplashScreenTitle() {
        return splashScreenTitle;
    }

    public void setSplashScreenTitle(String splashScreenTitle) {
        this.splashScreenTitle = splashScreenTitle;
    }

    public String getSplashScreenSubtitle() {
        return splashScreenSubtitle;
    }

    public void setSplashScreenSubtitle(String splashScreenSubtitle) {
        this.splashScreenSubtitle = splashScreenSubtitle;
    }

    public String getSplashScrenDescription() {
        return splashScrenDescription;
    }

    public void setSplashScrenDescription(String splashScrenDescription) {
        this.splashScrenDescription = splashScrenDescription;
    }

    public String getHomeBg() {
        return homeBg;
    }

    public void setHomeBg(String homeBg) {
        this.homeBg = homeBg;
    }

    public String getHomeTitle() {
        return homeTitle;
    }

    public void setHomeTitle(String homeTitle) {
        this.homeTitle = homeTitle;
    }

    public String getHomeSubtitle() {
        return homeSubtitle;
    }

    public void setHomeSubtitle(String homeSubtitle) {
        this.homeSubtitle = homeSubtitle;
    }

    public String getHomeDescription() {
        return homeDescription;
    }

    public void setHomeDescription(String homeDescription) {
        this.homeDescription = homeDescription;
    }

    public String getSignInBanner() {
        return signInBanner;
    }

    public void setSignInBanner(String signInBanner) {
        this.signInBanner = signInBanner;
    }

    public String getRegisterBg() {
        return registerBg;
    }

    public void setRegisterBg(String registerBg) {
        this.registerBg = registerBg;
    }

    public String getOtpBg() {
        return otpBg;
    }

    public void setOtpBg(String otpBg) {
        this.otpBg = otpBg;
    }

    public String getSignupBgImg() {
        return signupBgImg;
    }

    public void setSignupBgImg(String signupBgImg) {
        this.signupBgImg = signupBgImg;
    }

    public String getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(String colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public String getColorSecondary() {
        return colorSecondary;
    }

    public void setColorSecondary(String colorSecondary) {
        this.colorSecondary = colorSecondary;
    }

    public String getColorAccent() {
        return colorAccent;
    }

    public void setColorAccent(String colorAccent) {
        this.colorAccent = colorAccent;
    }

    public UserLoginResponse getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(UserLoginResponse userLogin) {
        this.userLogin = userLogin;
    }

    public MyProfileResponse getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(MyProfileResponse myProfile) {
        this.myProfile = myProfile;
    }

    public Boolean getRequiredPassword() {
        return requiredPassword;
    }

    public void setRequiredPassword(Boolean requiredPassword) {
        this.requiredPassword = requiredPassword;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public Integer getPoinMember() {
        return poinMember;
    }

    public void setPoinMember(Integer poinMember) {
        this.poinMember = poinMember;
    }

    public Integer getHistoryNight() {
        return historyNight;
    }

    public void setHistoryNight(Integer historyNight) {
        this.historyNight = historyNight;
    }

    public String getWebviewPayment() {
        return webviewPayment;
    }

    public void setWebviewPayment(String webviewPayment) {
        this.webviewPayment = webviewPayment;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public void setReservationNumber(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    public DataTaxResponse getDataTax() {
        return dataTax;
    }

    public void setDataTax(DataTaxResponse dataTax) {
        this.dataTax = dataTax;
    }

    public Integer getTotalDeposite() {
        return totalDeposite;
    }

    public void setTotalDeposite(Integer totalDeposite) {
        this.totalDeposite = totalDeposite;
    }

    public List<TransactionResponse> getTransaction() {
        return transaction;
    }

    public void setTransaction(List<TransactionResponse> transaction) {
        this.transaction = transaction;
    }

    public String getAlamatKantor() {
        return alamatKantor;
    }

    public void setAlamatKantor(String alamatKantor) {
        this.alamatKantor = alamatKantor;
    }

    public Integer getBillHotel() {
        return billHotel;
    }

    public void setBillHotel(Integer billHotel) {
        this.billHotel = billHotel;
    }

    public Integer getPoin() {
        return poin;
    }

    public void setPoin(Integer poin) {
        this.poin = poin;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public void setCheckoutDate(String checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getBedType() {
        return bedType;
    }

    public void setBedType(String bedType) {
        this.bedType = bedType;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public Integer getRoomRate() {
        return roomRate;
    }

    public void setRoomRate(Integer roomRate) {
        this.roomRate = roomRate;
    }

    public Integer getTotalMalam() {
        return totalMalam;
    }

    public void setTotalMalam(Integer totalMalam) {
        this.totalMalam = totalMalam;
    }

    public Integer getTotalDisc() {
        return totalDisc;
    }

    public void setTotalDisc(Integer totalDisc) {
        this.totalDisc = totalDisc;
    }

    public Integer getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Integer totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Integer getTotalSoc() {
        return totalSoc;
    }

    public void setTotalSoc(Integer totalSoc) {
        this.totalSoc = totalSoc;
    }

    public Integer getTotalSocAfterDisc() {
        return totalSocAfterDisc;
    }

    public void setTotalSocAfterDisc(Integer totalSocAfterDisc) {
        this.totalSocAfterDisc = totalSocAfterDisc;
    }

    public String getRoomInformation() {
        return roomInformation;
    }

    public void setRoomInformation(String roomInformation) {
        this.roomInformation = roomInformation;
    }

    public Integer getRoomPrice() {
        return roomPrice;
    }

    public void setRoomPrice(Integer roomPrice) {
        this.roomPrice = roomPrice;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKebijakanCancel() {
        return kebijakanCancel;
    }

    public void setKebijakanCancel(String kebijakanCancel) {
        this.kebijakanCancel = kebijakanCancel;
    }

    public String getCanBeCombine() {
        return canBeCombine;
    }

    public void setCanBeCombine(String canBeCombine) {
        this.canBeCombine = canBeCombine;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public List<GambarLokasiResponse> getGambar() {
        return gambar;
    }

    public void setGambar(List<GambarLokasiResponse> gambar) {
        this.gambar = gambar;
    }

    public List<SummaryOfChargesResponse> getSummaryOfCharges() {
        return summaryOfCharges;
    }

    public void setSummaryOfCharges(List<SummaryOfChargesResponse> summaryOfCharges) {
        this.summaryOfCharges = summaryOfCharges;
    }

    public List<FacilityResponse> getFacility() {
        return facility;
    }

    public void setFacility(List<FacilityResponse> facility) {
        this.facility = facility;
    }

    public List<DiscListResponse> getDiscList() {
        return discList;
    }

    public void setDiscList(List<DiscListResponse> discList) {
        this.discList = discList;
    }
}
