/*
 * Shows the user's stored profile and lets each field be edited through alert dialogs and bottom
 * sheets, passing every change to the attached presenter. Profile text comes from the "myProfile"
 * preferences, the access token and user id come from "userLogin", and an optional accent color
 * from "mobileConfig" recolors buttons and labels. The view methods after init are the contract's
 * entry points for the later steps of the multi-step flows (OTP entry, new email, password reset)
 * and for writing confirmed values back into "myProfile". The fields phoneNumberChangePassword,
 * userId and otp carry data from one step to the next, so an earlier dialog must set each one
 * before a later dialog reads it.
 */
package com.garlevio.darmoresidence.ui.account.updateprofile

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.PayloadResponse
import com.garlevio.darmoresidence.model.SessionResponse
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Implements the contract's View. onCreate calls init once, and init wires one click listener per
 * editable row.
 */
class UpdateProfileActivity : BaseActivity(), UpdateProfileContract.View {

    /**
     * Nullable, and every call goes through ?., so after detachPresenter clears it, clicks that
     * reach the presenter do nothing.
     */
    private var mPresenter: UpdateProfileContract.Presenter? = null
    /**
     * Created in init and shared by loadingOn and loadingOff, which both use ?. and so do nothing
     * before init has run.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * lateinit because init assigns it and setLocalEmail writes it later; calling that method
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var txtEmail : TextView
    private lateinit var txtPhoneNumber : TextView
    /**
     * The six txtEdit labels are only looked up and recolored with the accent color; nothing else
     * in this class reads them.
     */
    private lateinit var txtEdit1 : TextView
    private lateinit var txtEdit2 : TextView
    private lateinit var txtEdit3 : TextView
    private lateinit var txtEdit4 : TextView
    private lateinit var txtEdit5 : TextView
    private lateinit var txtEdit6 : TextView

    /**
     * Read once when the activity object is built. MONTH is zero-based, as Calendar defines it,
     * and these values seed the birth-date picker.
     */
    private val calendar = Calendar.getInstance()
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val day = calendar.get(Calendar.DAY_OF_MONTH)

    /**
     * Shared by two flows: the change-password dialog stores the typed email or phone here for
     * openDialogVerifyOTP, and the phone edit sheet stores the new number here for showVerifyOTP.
     */
    var phoneNumberChangePassword = ""
    /**
     * Set only by the change-password verify handlers, from "userLogin"; openDialogResetPassword
     * sends it, so if those handlers have not run it is still the empty string.
     */
    var userId = ""
    /**
     * Set in openDialogVerifyOTP and read by openDialogResetPassword, so the OTP typed in the
     * earlier dialog goes along with the new password.
     */
    var otp = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity theme provides no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_update_profile)

        // Attached before init so that every listener created there already finds a presenter.
        attachPresenter(UpdateProfilePresenter(this))

        init()
    }

    private fun init(){

        progressDialog = ProgressDialog(this)

        // A missing key yields the default " " (one space), which is shown
        // as a blank. Only the stored text "null" is replaced by "It's empty" below.
        val myProfile = getSharedPreferences("myProfile",Context.MODE_PRIVATE)
        val name = myProfile.getString("name"," ")
        val email = myProfile.getString("email"," ")
        val statusEmail = myProfile.getString("statusEmail"," ")
        val phoneNumber = myProfile.getString("phoneNumber"," ")
        val statusPhoneNumber = myProfile.getString("statusPhoneNumber"," ")
        val address = myProfile.getString("address"," ")
        val birthPlace = myProfile.getString("birthdayPlace"," ")
        val birthDate = myProfile.getString("birthdayDate"," ")

        txtEdit1 = findViewById(R.id.txtEdit1)
        txtEdit2 = findViewById(R.id.txtEdit2)
        txtEdit3 = findViewById(R.id.txtEdit3)
        txtEdit4 = findViewById(R.id.txtEdit4)
        txtEdit5 = findViewById(R.id.txtEdit5)
        txtEdit6 = findViewById(R.id.txtEdit6)

        val txtName = findViewById<TextView>(R.id.txtName)

        txtEmail = findViewById(R.id.txtEmail)
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber)

        val txtAddress = findViewById<TextView>(R.id.txtAddress)
        val txtBirthPlace = findViewById<TextView>(R.id.txtBirthPlace)
        val txtBirthDate = findViewById<TextView>(R.id.txtBirthDate)

        val btnBack = findViewById<ImageView>(R.id.btnBackUpdateProfile)
        val btnEditName = findViewById<RelativeLayout>(R.id.btnEditName)
        val btnEditEmail = findViewById<RelativeLayout>(R.id.btnEditEmail)
        val btnEditPhoneNumber = findViewById<RelativeLayout>(R.id.btnEditPhoneNumber)
        val btnEditAddress = findViewById<RelativeLayout>(R.id.btnEditAddress)
        val btnEditBirthPlace = findViewById<RelativeLayout>(R.id.btnEditBirthPlace)
        val btnEditBirthDate = findViewById<RelativeLayout>(R.id.btnEditBirthDate)
        val btnSave = findViewById<Button>(R.id.btnSave)
        val btnChangePassword = findViewById<Button>(R.id.btnChangePassword)

        // When the key is missing the default string is returned, and the comparison below then
        // skips all recoloring. Color.parseColor throws IllegalArgumentException if "#" plus the
        // stored value is not a valid color string.
        val style = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = style.getString("colorPrimary","FF40C4FF")

        if (colorPrimary !="FF40C4FF"){
            btnSave.setBackgroundColor(Color.parseColor("#"+colorPrimary))
            txtEdit1.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit2.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit3.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit4.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit5.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit6.setTextColor(Color.parseColor("#"+colorPrimary))
            btnChangePassword.setTextColor(Color.parseColor("#"+colorPrimary))

            // Builds an outline-only rectangle (Paint.Style.STROKE) in the accent color with a
            // 20-pixel stroke and uses it as the change-password button's background.
            val rect = ShapeDrawable()
            rect.shape = RectShape()
            rect.paint.color = Color.parseColor("#"+colorPrimary)
            rect.paint.strokeWidth = 20f
            rect.paint.style = Paint.Style.STROKE

            btnChangePassword.background = rect
        }

        // Opens the change-password dialog at startup only when this flag is the exact text
        // "true"; a missing key defaults to "false".
        if (getSharedPreferences("updatePassword",Context.MODE_PRIVATE).getString("updateStatus","false")=="true") {
            val btnVerifyView = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null)

            val textClose = AlertDialog.Builder(this)
                .setView(btnVerifyView)
                .setTitle(R.string.TX_CHANGE_YOUR_PASSWORD)
                .show()

            // Looked up on the dialog after show(), which has already built its content; called
            // before show() the lookup would return null and the !! would throw.
            textClose.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {

                val userLogin = getSharedPreferences("userLogin",Context.MODE_PRIVATE)
                val accessToken = userLogin.getString("accessToken"," ")
                // Fills the userId field that openDialogResetPassword sends later in this flow; a
                // missing key gives " ".
                userId = userLogin.getString("userId"," ").toString()

                val dateFormat: DateTimeFormatter = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)

                val timeStamp = dateFormat.format(Instant.now())

                val inputEmailOrPhoneNumber = btnVerifyView.findViewById<EditText>(R.id.txtEmailOrPhoneNumber)

                // Only a non-empty entry goes on; it is kept in phoneNumberChangePassword for the
                // OTP step. The dialog is dismissed only on this path, so after the empty-input
                // warning it stays open for correction.
                if (inputEmailOrPhoneNumber.text.toString().isNotEmpty()){
                    val emailOrPhoneNumber = inputEmailOrPhoneNumber.text.toString()
                    phoneNumberChangePassword = emailOrPhoneNumber
                    mPresenter?.sendVerify(emailOrPhoneNumber)

                    textClose.dismiss()
                }else{
                    dialogError("Email Or Phone Number is Empty")
                }
            }

        }

        // Only the literal text "null" is swapped for the placeholder. The birth-date placeholder
        // set below also serves as the lock checked by the other edit buttons.
        if (name=="null"){
            txtName.text = "It's empty"
        }else{
            txtName.text = name
        }

        if (email=="null"){
            txtEmail.text = "It's empty"
        }else{
            txtEmail.text = email
        }

        if (phoneNumber=="null"){
            txtPhoneNumber.text = "It's empty"
        }else{
            txtPhoneNumber.text = phoneNumber
        }

        if (address=="null"){
            txtAddress.text = "It's empty"
        }else{
            txtAddress.text = address
        }

        if (birthPlace=="null"){
            txtBirthPlace.text = "It's empty"
        }else{
            txtBirthPlace.text = birthPlace
        }

        if (birthDate=="null"){
            txtBirthDate.text = "It's empty"
        }else{
            txtBirthDate.text = birthDate
        }

        // Calls the superclass back handling directly, so any back-press override in this class is
        // bypassed.
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSave.setOnClickListener {

            // Runs one tick on a one-second timer: onTick shows the progress dialog, and about a
            // second later onFinish shows the success message and hides it. No presenter call is
            // made on this path.
            object : CountDownTimer(1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    loadingOn()
                }

                override fun onFinish() {
                    dialogSukses("Updating your profile data was successful")
                    loadingOff()
                }
            }.start()

        }

        btnChangePassword.setOnClickListener {

            // Same dialog and handler as the startup one, except the verify button is also
            // recolored here.
            val btnVerifyView = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null)

            val textClose = AlertDialog.Builder(this)
                .setView(btnVerifyView)
                .setTitle(R.string.TX_CHANGE_YOUR_PASSWORD)
                .show()

            // This lookup also happens after show(), so the verify button exists when the !! runs.
            if (colorPrimary !="FF40C4FF"){
                textClose.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#"+colorPrimary))
            }

            textClose.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {

                val userLogin = getSharedPreferences("userLogin",Context.MODE_PRIVATE)
                val accessToken = userLogin.getString("accessToken"," ")
                userId = userLogin.getString("userId"," ").toString()

                val dateFormat: DateTimeFormatter = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)

                val timeStamp = dateFormat.format(Instant.now())

                val inputEmailOrPhoneNumber = btnVerifyView.findViewById<EditText>(R.id.txtEmailOrPhoneNumber)

                if (inputEmailOrPhoneNumber.text.toString().isNotEmpty()){
                    val emailOrPhoneNumber = inputEmailOrPhoneNumber.text.toString()
                    phoneNumberChangePassword = emailOrPhoneNumber
                    mPresenter?.sendVerify(emailOrPhoneNumber)

                    textClose.dismiss()
                }else{
                    dialogError("Email Or Phone Number is Empty")
                }
            }
        }

        // Reads the stored profile at click time, so the picked date is sent together with
        // whatever name, address and birth place are currently saved.
        btnEditBirthDate.setOnClickListener {

            val myProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
            val userId = myProfile.getString("userId"," ")
            val name = myProfile.getString("name"," ")
            val address = myProfile.getString("address"," ")
            val birthPlace = myProfile.getString("birthdayPlace"," ")
            val birthDate = myProfile.getString("birthdayDate"," ")

            // The picker opens thirty years before the construction-time year, on that day's month
            // and day; for example, a year field of Y opens at Y-30.
            DatePickerDialog(this, { _, pickedYear, pickedMonth, pickedDay ->

                val calendar = Calendar.getInstance()
                // The picker's month is zero-based, the same as Calendar.set, so no adjustment is
                // needed. SimpleDateFormat then prints it one-based: pickedMonth 0 becomes "01" in
                // the output.
                calendar.set(pickedYear, pickedMonth, pickedDay)

                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val dateOfBirth = simpleDateFormat.format(calendar.time)

                val userLogin = getSharedPreferences("userLogin",Context.MODE_PRIVATE)
                val accessToken = userLogin.getString("accessToken"," ")

                val dateFormat: DateTimeFormatter = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)

                val timeStamp = dateFormat.format(Instant.now())

                val objectSession = SessionResponse()
                objectSession.setUserId(userId)
                objectSession.setTimestamp(timeStamp)

                val objectPayload = PayloadResponse()
                objectPayload.setName(name)
                objectPayload.setAddress(address)
                objectPayload.setBirthdayPlace(birthPlace)
                objectPayload.setBirthdayDate(dateOfBirth)

                // Sends all four profile fields with only the birth date replaced, the same
                // presenter call that the name, address and birth-place edits use.
                mPresenter?.doUpdateName(objectPayload, accessToken.toString(), objectSession)

                // Updating the label right away also removes the "It's empty" lock, so the other
                // edit buttons open from now on without reloading.
                txtBirthDate.text = dateOfBirth

            }, year-30, month, day).show()
        }

        btnEditName.setOnClickListener {

            // Every edit except birth date is refused while the label shows the placeholder, which
            // happens only when the stored birthdayDate is the text "null".
            if (txtBirthDate.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else {

                // These values are captured when the sheet opens, and the save handler sends them
                // unchanged next to the new name.
                val myProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                val userId = myProfile.getString("userId"," ")
                val name = myProfile.getString("name"," ")
                val address = myProfile.getString("address"," ")
                val birthPlace = myProfile.getString("birthdayPlace"," ")
                val birthDate = myProfile.getString("birthdayDate"," ")

                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
                val editNameBottomSheet: View = LayoutInflater.from(applicationContext).inflate(
                    R.layout.layout_bottom_edit_name,
                    findViewById<LinearLayout>(R.id.bottomSheetEditName)
                )

                if (colorPrimary !="FF40C4FF"){
                    editNameBottomSheet.findViewById<Button>(R.id.btnSaveName).setBackgroundColor(Color.parseColor("#"+colorPrimary))
                }

                editNameBottomSheet.findViewById<EditText>(R.id.txtInputNama).setText(name)

                editNameBottomSheet.findViewById<Button>(R.id.btnSaveName).setOnClickListener {
                    // Only emptiness is checked, so a single space counts as a valid name.
                    if (editNameBottomSheet.findViewById<EditText>(R.id.txtInputNama).text.toString().isNotEmpty()) {
                        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val accessToken = userLogin.getString("accessToken", " ")

                        val dateFormat: DateTimeFormatter = DateTimeFormatter
                            .ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)

                        val timeStamp = dateFormat.format(Instant.now())

                        val objectSession = SessionResponse()
                        // The session user id here comes from "myProfile", while the password,
                        // phone and OTP handlers read it from "userLogin".
                        objectSession.setUserId(userId)
                        objectSession.setTimestamp(timeStamp)

                        val objectPayload = PayloadResponse()
                        objectPayload.setName(editNameBottomSheet.findViewById<EditText>(R.id.txtInputNama).text.toString())
                        objectPayload.setAddress(address)
                        objectPayload.setBirthdayPlace(birthPlace)
                        objectPayload.setBirthdayDate(birthDate)

                        mPresenter?.doUpdateName(objectPayload, accessToken.toString(), objectSession)

                        // Only the label changes here; the stored preferences are written when the
                        // presenter calls setLocalName.
                        txtName.text = editNameBottomSheet.findViewById<EditText>(R.id.txtInputNama).text.toString()

                        bottomSheetDialog.dismiss()
                    } else {
                        dialogError("Name is Empty")
                    }
                }


                bottomSheetDialog.setContentView(editNameBottomSheet)
                bottomSheetDialog.show()
            }
        }

        btnEditEmail.setOnClickListener {
            if (txtBirthDate.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else {
                // Changing the email begins with re-entering the password; this handler only sends
                // verifyPassword, and the email entry sheet is a separate view method,
                // showChangeEmail.
                val textInputPasswordView = LayoutInflater.from(this).inflate(R.layout.password_dialog, null)

                val textInputPasswordDialog = AlertDialog.Builder(this)
                    .setView(textInputPasswordView)
                    .setTitle(R.string.TX_INSERT_PASSWORD)
                    .show()

                if (colorPrimary !="FF40C4FF"){
                    // As with the other dialogs, the button lookup follows show(), so the !! finds
                    // the inflated view.
                    textInputPasswordDialog.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#"+colorPrimary))
                }

                textInputPasswordDialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
                    val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    val accessToken = userLogin.getString("accessToken", " ")
                    val userId1 = userLogin.getString("userId", " ")

                    val dateFormat: DateTimeFormatter = DateTimeFormatter
                        .ofPattern("yyyy-MM-dd HH:mm:ss")
                        .withZone(ZoneOffset.UTC)

                    val timeStamp = dateFormat.format(Instant.now())

                    val txtPassword = textInputPasswordView.findViewById<EditText>(R.id.txtPassword)

                    // An empty password shows a warning and leaves the dialog open; otherwise the
                    // password goes to the presenter in the payload and the dialog closes.
                    if (txtPassword.text.toString().isNotEmpty()) {
                        val objectSession = SessionResponse()
                        objectSession.setUserId(userId1)
                        objectSession.setTimestamp(timeStamp)

                        val objectPayload = PayloadResponse()
                        objectPayload.setPassword(txtPassword.text.toString())

                        mPresenter?.verifyPassword(objectPayload, accessToken.toString(), objectSession)
                        textInputPasswordDialog.dismiss()
                    } else {
                        dialogError("Password is empty")
                    }
                }
            }
        }

        btnEditPhoneNumber.setOnClickListener {

            if (txtBirthDate.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else {
                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
                val editPhoneNumberBottomSheet: View = LayoutInflater.from(applicationContext).inflate(
                    R.layout.layout_bottom_edit_phone_number,
                    findViewById<LinearLayout>(R.id.bottomSheetEditPhoneNumber)
                )

                if (colorPrimary !="FF40C4FF"){
                    editPhoneNumberBottomSheet.findViewById<Button>(R.id.btnSavePhoneNumber).setBackgroundColor(Color.parseColor("#"+colorPrimary))
                }

                // The input always starts empty instead of showing the current number.
                editPhoneNumberBottomSheet.findViewById<EditText>(R.id.txtInputPhoneNumber).setText("")

                editPhoneNumberBottomSheet.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                    if (editPhoneNumberBottomSheet.findViewById<EditText>(R.id.txtInputPhoneNumber)
                            .text.toString().isNotEmpty()
                    ) {
                        // Accepted lengths are 10 to 15 characters: 9 characters fails the first
                        // check, 16 fails the second, and 12 passes both. Both failures show the
                        // same message.
                        if (editPhoneNumberBottomSheet.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 9) {
                            if (editPhoneNumberBottomSheet.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 15) {
                                dialogError("Invalid Phone Number, please check again")
                            } else {
                                val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                                val accessToken = userLogin.getString("accessToken", " ")
                                val userId = userLogin.getString("userId", " ")

                                val dateFormat: DateTimeFormatter = DateTimeFormatter
                                    .ofPattern("yyyy-MM-dd HH:mm:ss")
                                    .withZone(ZoneOffset.UTC)

                                val timeStamp = dateFormat.format(Instant.now())

                                val objectSession = SessionResponse()
                                objectSession.setUserId(userId)
                                objectSession.setTimestamp(timeStamp)

                                val objectPayload = PayloadResponse()
                                objectPayload.setPhoneNumber(
                                    editPhoneNumberBottomSheet.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()
                                )

                                // Kept so that showVerifyOTP can send this number together with
                                // the OTP the user types next.
                                phoneNumberChangePassword = editPhoneNumberBottomSheet.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()

                                // Only asks for an OTP to be sent; the displayed and stored number
                                // change later, through setPhoneNumberText or setLocalPhoneNumber.
                                mPresenter?.sendOTP(
                                    objectPayload,
                                    accessToken.toString(),
                                    objectSession
                                )

                                bottomSheetDialog.dismiss()
                            }
                        } else {
                            dialogError("Invalid Phone Number, please check again")
                        }
                    } else {
                        dialogError("Phone Number is Empty")
                    }
                }

                bottomSheetDialog.setContentView(editPhoneNumberBottomSheet)
                bottomSheetDialog.show()
            }
        }

        btnEditAddress.setOnClickListener {

            if (txtBirthDate.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else {
                // Snapshot taken when the sheet opens; the other three profile values are sent
                // back unchanged next to the edited address.
                val myProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                val userId1 = myProfile.getString("userId"," ")
                val name1 = myProfile.getString("name"," ")
                val address1 = myProfile.getString("address"," ")
                val birthPlace1 = myProfile.getString("birthdayPlace"," ")
                val birthDate1 = myProfile.getString("birthdayDate"," ")

                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
                val editAddressBottomSheet: View = LayoutInflater.from(applicationContext).inflate(
                    R.layout.layout_bottom_edit_address,
                    findViewById<LinearLayout>(R.id.bottomSheetEditAddress)
                )

                if (colorPrimary !="FF40C4FF"){
                    editAddressBottomSheet.findViewById<Button>(R.id.btnSaveAddress).setBackgroundColor(Color.parseColor("#"+colorPrimary))
                }

                // The prefill is a single space when the stored address is the text "null" or the
                // key holds null, and the stored address otherwise.
                var initialAddress = " "

                if (address1 == "null"){
                    initialAddress = " "
                }else{
                    if (address1 != null){
                        initialAddress = address1
                    }
                }

                editAddressBottomSheet.findViewById<EditText>(R.id.txtInputAddress).setText(initialAddress)

                editAddressBottomSheet.findViewById<Button>(R.id.btnSaveAddress).setOnClickListener {
                    // Only emptiness is checked, so the single-space prefill would pass if left
                    // unchanged.
                    if (editAddressBottomSheet.findViewById<EditText>(R.id.txtInputAddress).text.toString().isNotEmpty()) {
                        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val accessToken = userLogin.getString("accessToken", " ")


                        val dateFormat: DateTimeFormatter = DateTimeFormatter
                            .ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)

                        val timeStamp = dateFormat.format(Instant.now())

                        val objectSession = SessionResponse()
                        objectSession.setUserId(userId1)
                        objectSession.setTimestamp(timeStamp)

                        val objectPayload = PayloadResponse()
                        objectPayload.setName(name1)
                        objectPayload.setAddress(editAddressBottomSheet.findViewById<EditText>(R.id.txtInputAddress).text.toString())
                        objectPayload.setBirthdayPlace(birthPlace1)
                        objectPayload.setBirthdayDate(birthDate1)

                        mPresenter?.doUpdateName(
                            objectPayload,
                            accessToken.toString(),
                            objectSession
                        )

                        // The label is updated right after the request is handed off, before any
                        // result is known.
                        txtAddress.text = editAddressBottomSheet.findViewById<EditText>(R.id.txtInputAddress).text.toString()

                        bottomSheetDialog.dismiss()
                    } else {
                        dialogError("Address is Empty")
                    }
                }

                bottomSheetDialog.setContentView(editAddressBottomSheet)
                bottomSheetDialog.show()
            }
        }

        btnEditBirthPlace.setOnClickListener {

            if (txtBirthDate.text == "It's empty"){
                dialogError("Sorry, please setting your birth date first")
            }else {
                // Same snapshot pattern as the address sheet: name, address and birth date are
                // sent as read now, and only the birth place changes.
                val myProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                val userId = myProfile.getString("userId"," ")
                val name = myProfile.getString("name"," ")
                val address = myProfile.getString("address"," ")
                val birthPlace = myProfile.getString("birthdayPlace"," ")
                val birthDate = myProfile.getString("birthdayDate"," ")

                val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
                val editBirthPlaceBottomSheet: View = LayoutInflater.from(applicationContext).inflate(
                    R.layout.layout_bottom_edit_birth_place,
                    findViewById<LinearLayout>(R.id.bottomSheetEditBirthPlace)
                )

                if (colorPrimary !="FF40C4FF"){
                    editBirthPlaceBottomSheet.findViewById<Button>(R.id.btnSaveBirthPlace).setBackgroundColor(Color.parseColor("#"+colorPrimary))
                }

                // Mirrors the address prefill: "null" or a null value leaves a single space, and
                // anything else is shown for editing.
                var initialBirthPlace = " "

                if (birthPlace == "null"){
                    initialBirthPlace = " "
                }else{
                    if (birthPlace != null){
                        initialBirthPlace = birthPlace
                    }
                }

                editBirthPlaceBottomSheet.findViewById<EditText>(R.id.txtInputBirthPlace).setText(initialBirthPlace)

                editBirthPlaceBottomSheet.findViewById<Button>(R.id.btnSaveBirthPlace).setOnClickListener {
                    if (editBirthPlaceBottomSheet.findViewById<EditText>(R.id.txtInputBirthPlace).text.toString().isNotEmpty()) {
                        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val accessToken = userLogin.getString("accessToken", " ")

                        val dateFormat: DateTimeFormatter = DateTimeFormatter
                            .ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)

                        val timeStamp = dateFormat.format(Instant.now())

                        val objectSession = SessionResponse()
                        objectSession.setUserId(userId)
                        objectSession.setTimestamp(timeStamp)

                        val objectPayload = PayloadResponse()
                        objectPayload.setName(name)
                        objectPayload.setAddress(address)
                        objectPayload.setBirthdayPlace(editBirthPlaceBottomSheet.findViewById<EditText>(R.id.txtInputBirthPlace).text.toString())
                        objectPayload.setBirthdayDate(birthDate)

                        mPresenter?.doUpdateName(objectPayload, accessToken.toString(), objectSession)

                        // Label only; the stored value is written through setLocalName.
                        txtBirthPlace.text = editBirthPlaceBottomSheet.findViewById<EditText>(R.id.txtInputBirthPlace).text.toString()

                        bottomSheetDialog.dismiss()
                    } else {
                        dialogError("Birth Place is Empty")
                    }
                }

                bottomSheetDialog.setContentView(editBirthPlaceBottomSheet)
                bottomSheetDialog.show()
            }
        }

    }

    /**
     * Changes only the label, unlike setLocalPhoneNumber, which also writes the number to
     * "myProfile".
     */
    override fun setPhoneNumberText(phoneNumber: String) {
        txtPhoneNumber.text = phoneNumber
    }

    /**
     * Second step of the phone change: sends the typed OTP with the number saved in
     * phoneNumberChangePassword. Whatever is typed is sent as-is, even when empty, and the dialog
     * then closes.
     */
    override fun showVerifyOTP() {
        val btnVerifyView = LayoutInflater.from(this).inflate(R.layout.verify_otp_dialog, null)

        val textClose = AlertDialog.Builder(this)
            .setView(btnVerifyView)
            .setTitle(R.string.TX_VERIFY_OTP)
            .show()

        val style = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = style.getString("colorPrimary","FF40C4FF")

        // The accent color is read again here because this method can run outside init, where the
        // earlier local is not in scope.
        if (colorPrimary !="FF40C4FF"){
            textClose.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#"+colorPrimary))

        }

        textClose.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
            val userLogin = getSharedPreferences("userLogin",Context.MODE_PRIVATE)
            val accessToken = userLogin.getString("accessToken"," ")
            val userId = userLogin.getString("userId"," ")

            val dateFormat: DateTimeFormatter = DateTimeFormatter
                .ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneOffset.UTC)

            val timeStamp = dateFormat.format(Instant.now())

            val inputOTP = btnVerifyView.findViewById<EditText>(R.id.txtOTP)
            val objectOTP = inputOTP.text.toString()

            val objectSession = SessionResponse()
            objectSession.setUserId(userId)
            objectSession.setTimestamp(timeStamp)

            val objectPayload = PayloadResponse()
            objectPayload.setOtp(objectOTP)
            objectPayload.setPhoneNumber(phoneNumberChangePassword)

            mPresenter?.verifyOTP(objectPayload, accessToken.toString(), objectSession)
            textClose.dismiss()
        }
    }

    /**
     * Second step of the email change, reached after verifyPassword: collects the new address and
     * sends it with sendEmail. An empty field shows a warning and leaves the sheet open.
     */
    override fun showChangeEmail() {

        val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val editEmailBottomSheet: View = LayoutInflater.from(applicationContext).inflate(
            R.layout.layout_bottom_edit_email,
            findViewById<LinearLayout>(R.id.bottomSheetEditPhoneNumber)
        )

        val style = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = style.getString("colorPrimary","FF40C4FF")

        if (colorPrimary !="FF40C4FF"){
            editEmailBottomSheet.findViewById<Button>(R.id.btnSaveEmail).setBackgroundColor(Color.parseColor("#"+colorPrimary))
        }

        // Starts blank, so the current email is never prefilled.
        editEmailBottomSheet.findViewById<EditText>(R.id.txtInputEmail).setText("")

        editEmailBottomSheet.findViewById<Button>(R.id.btnSaveEmail).setOnClickListener {
            if (editEmailBottomSheet.findViewById<EditText>(R.id.txtInputEmail)
                    .text.toString().isNotEmpty()
            ) {

                val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val accessToken = userLogin.getString("accessToken", " ")
                val userId = userLogin.getString("userId", " ")

                val dateFormat: DateTimeFormatter = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)

                val timeStamp = dateFormat.format(Instant.now())

                val objectSession = SessionResponse()
                objectSession.setUserId(userId)
                objectSession.setTimestamp(timeStamp)

                val objectPayload = PayloadResponse()
                objectPayload.setEmail(
                    editEmailBottomSheet.findViewById<EditText>(R.id.txtInputEmail).text.toString()
                )

                mPresenter?.sendEmail(objectPayload, accessToken.toString(), objectSession)

                bottomSheetDialog.dismiss()

            } else {
                dialogError("Email is Empty")
            }
        }

        bottomSheetDialog.setContentView(editEmailBottomSheet)
        bottomSheetDialog.show()

    }

    /**
     * OTP step of the password reset: stores the code in otp for the final step, then sends it
     * with the email or phone saved in phoneNumberChangePassword.
     */
    override fun openDialogVerifyOTP() {
        val btnVerifyView = LayoutInflater.from(this).inflate(R.layout.verify_otp_change_password_dialog, null)

        val textClose = AlertDialog.Builder(this)
            .setView(btnVerifyView)
            .setTitle(R.string.TX_VERIFY_OTP)
            .show()

        val style = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = style.getString("colorPrimary","FF40C4FF")

        if (colorPrimary !="FF40C4FF"){
            textClose.findViewById<Button>(R.id.btnVerifyPassword)!!.setBackgroundColor(Color.parseColor("#"+colorPrimary))
        }

        textClose.findViewById<Button>(R.id.btnVerifyPassword)!!.setOnClickListener {
            val inputOTPChangePassword = btnVerifyView.findViewById<EditText>(R.id.txtOTPPassword)
            val objectOTP = inputOTPChangePassword.text.toString()

            otp = objectOTP
            mPresenter?.verifyOTPResetPassword(phoneNumberChangePassword, otp)

            textClose.dismiss()
        }
    }

    /**
     * Last step of the password reset: sends userId and otp from the earlier steps plus both typed
     * passwords. This method does not compare the two entries; that comparison is left to the
     * presenter.
     */
    override fun openDialogResetPassword() {
        val btnVerifyView = LayoutInflater.from(this).inflate(R.layout.reset_password, null)

        val textClose = AlertDialog.Builder(this)
            .setView(btnVerifyView)
            .setTitle(R.string.TX_CHANGE_PASSWORD)
            .show()

        val style = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = style.getString("colorPrimary","FF40C4FF")

        if (colorPrimary !="FF40C4FF"){
            textClose.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#"+colorPrimary))
        }

        textClose.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {

            val inputPassword = btnVerifyView.findViewById<EditText>(R.id.txtPassword).text.toString()
            val inputConfirmPassword = btnVerifyView.findViewById<EditText>(R.id.txtConfirmPassword).text.toString()

            mPresenter?.resetPassword(userId, otp, inputPassword, inputConfirmPassword)

            textClose.dismiss()
        }
    }

    /**
     * Writes the confirmed email with commit(), which saves synchronously before returning, so a
     * later read of "myProfile" sees it. It then updates the label.
     */
    override fun setLocalEmail(email: String) {
        val myProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val authEdit = myProfile.edit()

        authEdit.putString("email",email)
        authEdit.commit()

        txtEmail.text = email
    }

    /**
     * Same as setLocalEmail but for the phone number, kept under the key that init reads back on
     * the next launch.
     */
    override fun setLocalPhoneNumber(phoneNumber: String) {
        val myProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val authEdit = myProfile.edit()

        authEdit.putString("phoneNumber",phoneNumber)
        authEdit.commit()

        txtPhoneNumber.text = phoneNumber
    }

    /**
     * Persists all four fields sent by doUpdateName. Labels are not touched here because the click
     * handlers have already updated them.
     */
    override fun setLocalName(name: String, address: String, birthPlace: String, birthDate: String) {
        val myProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val authEdit = myProfile.edit()

        authEdit.putString("name",name)
        authEdit.putString("address",address)
        authEdit.putString("birthdayPlace",birthPlace)
        authEdit.putString("birthdayDate",birthDate)
        authEdit.commit()
    }

    /**
     * Shows a "Success" dialog with the given message; OK only dismisses it.
     */
    override fun dialogSukses(msg: String) {

        val builder = AlertDialog.Builder(this)

        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->

            dialogInterface.dismiss()

        }

        builder.setMessage(msg)

        builder.show()
    }

    /**
     * Shared warning dialog used by every validation failure in this class; it only dismisses on
     * OK, so the dialog that triggered it stays open.
     */
    override fun dialogError(msg: String){

        val builder = AlertDialog.Builder(this)

        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->

            dialogInterface.dismiss()

        }

        builder.setMessage(msg)
        builder.show()
    }

    override fun onError(msg: String) {
    }

    /**
     * Called from onCreate; a later call replaces the presenter that all existing listeners use,
     * because they read the field at click time.
     */
    override fun attachPresenter(presenter: UpdateProfileContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Gives the presenter its onDestroy call before dropping the reference, so later ?. calls do
     * nothing.
     */
    override fun detachPresenter() {
        mPresenter?.onDestroy()
        mPresenter = null
    }

    /**
     * Sets the message each time before showing, because the same ProgressDialog instance is
     * reused for every operation.
     */
    override fun loadingOn() {
        progressDialog?.setMessage("Updating...")
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * Contract alias for loadingOn; hideProgress below likewise forwards to loadingOff.
     */
    override fun showProgress() {
        loadingOn()
    }

    override fun hideProgress() {
        loadingOff()
    }

    override fun updateStatusPassword() {
    }
}
