/*
 * Runs the sign-in screen, offering three routes: an e-mail or phone identifier followed by a
 * password, Google sign-in, and Facebook login. The identifier route is driven through the
 * presenter: this activity validates input and forwards it, and the presenter answers by calling
 * back into the View methods here (goToPassword, goVerifyOTP, showVerifyOTP, showChangePassword,
 * onLoginSuccess, onError). Three overlapping panels (rlSignIn, rlPassword, rlForgotPassword) act
 * as the screen's steps, and onBackPressed walks back through them before leaving. Google and
 * Facebook accounts are posted straight to ApiService on an IO coroutine, then handled on the UI
 * thread. Every successful route saves the session to the "userLogin" preferences and the profile
 * to "myProfile", then opens MainActivity.
 */
package com.garlevio.darmoresidence.signin

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.MainActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.login.MyProfileResponse
import com.garlevio.darmoresidence.model.login.UserLoginResponse
import com.garlevio.darmoresidence.register.RegisterActivity
import com.garlevio.darmoresidence.ui.signin.SignInContract
import com.garlevio.darmoresidence.ui.signin.SignInPresenter
import com.garlevio.darmoresidence.ui.signin.SignInVerifyOTPActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.LoggingBehavior
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class SignInActivity : BaseActivity(), SignInContract.View {
    private lateinit var txtInputEmail: EditText
    private lateinit var swipeRefreshLogin: RelativeLayout
    private lateinit var rlSignIn: LinearLayout
    private lateinit var rlPassword: RelativeLayout
    private lateinit var rlForgotPassword: RelativeLayout
    private lateinit var btnSendForgotPassword: Button
    private lateinit var txtInputEmailFP: EditText
    /**
     * Set only by the sign-in button, to "email" or "telp". It stays empty until that button has
     * been pressed, and the password step passes it to doLoginPassword unchanged.
     */
    private var loginTypeInput = ""
    /**
     * Dismissed in detachPresenter when not null. The dialog builders below declare their own
     * local dialog values rather than using this field.
     */
    private var dialog: AlertDialog? = null
    private var mPresenter: SignInContract.Presenter? = null
    private lateinit var auth: FirebaseAuth
    private var progressDialog: ProgressDialog? = null
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Request code for the Google chooser. onActivityResult compares against it, and every other
     * code is sent to the Facebook callback manager.
     */
    private var RC_SIGN_IN = 0
    private lateinit var callbackManager: CallbackManager
    val api: ApiService = ApiFactory.apiService
    /**
     * Holds the OTP typed into the verify dialog so that the later change-password dialog can send
     * it with resetPassword. It is empty unless the verify button was pressed earlier in this
     * activity instance.
     */
    var otpReset = ""

    /**
     * Attaches the presenter before init() so the click handlers can find mPresenter.
     * supportActionBar!! throws if the theme provides no action bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_sign_in)
        attachPresenter(SignInPresenter(this))
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
        auth = FirebaseAuth.getInstance()
        init()
        // Signing the Google client out clears its cached account, so each tap on the Google
        // button shows the account chooser again instead of reusing the last choice.
        googleSignInClient.signOut()
    }

    /**
     * If FirebaseAuth already holds a user, this screen is skipped: it opens RegisterActivity and
     * finishes before the user can interact.
     */
    override fun onStart() {
        super.onStart()
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            startActivity(RegisterActivity.getLaunchIntent(this))
            finish()
        }
    }

    /**
     * Binds the views, applies the stored banner and colour, wires every button to its panel
     * change or presenter call, and prefills the identifier when a booking is waiting for login.
     */
    private fun init() {
        progressDialog = ProgressDialog(this)
        val txtForgetPassword = findViewById<TextView>(R.id.txtForgetPassword)
        val txtForgetPassword2 = findViewById<TextView>(R.id.txtForgetPassword2)
        txtInputEmail = findViewById(R.id.txtInputEmail)
        val txtPassword = findViewById<TextView>(R.id.txtPassword)
        val txtBack = findViewById<RelativeLayout>(R.id.txtBack)
        val txtDontHaveAccount = findViewById<TextView>(R.id.txtDontHaveAccount)
        swipeRefreshLogin = findViewById(R.id.swipeRefreshLogin)
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        // "mobileConfig" supplies the banner URL and the primary colour. Each key's default is a
        // sentinel meaning nothing was stored.
        val sharedPreferences = this.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val signInBanner = sharedPreferences.getString("signInBanner", "-")
        // "-" is the default from getString, so the banner loads only when a URL was actually
        // saved.
        if (signInBanner != "-") {
            Glide.with(this)
                .load(signInBanner)
                .into(object : CustomTarget<Drawable>() {
                    // Called when Glide clears the target; the layout falls back to the bundled
                    // example_room image.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        swipeRefreshLogin.setBackgroundResource(R.mipmap.example_room)
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // The banner becomes the layout background, and only then is the layout
                        // made visible.
                        swipeRefreshLogin.background = resource
                        swipeRefreshLogin.visibility = View.VISIBLE
                    }
                })
        }

        // The width is only logged and is not used afterwards.
        val width = displaymetrics.widthPixels
        Log.e("TAG", "WIDHT : $width")
        rlSignIn = findViewById(R.id.rlSignIn)
        rlForgotPassword = findViewById(R.id.rlForgotPassword)
        rlPassword = findViewById(R.id.rlPassword)
        btnSendForgotPassword = findViewById(R.id.btnSendForgotPassword)
        txtInputEmailFP = findViewById(R.id.txtInputEmailFP)
        // Both forgot-password links show the forgot-password panel and hide the other two. Back
        // then returns to the sign-in panel through onBackPressed.
        txtForgetPassword.setOnClickListener {
            rlPassword.visibility = View.INVISIBLE
            rlSignIn.visibility = View.INVISIBLE
            rlForgotPassword.visibility = View.VISIBLE
        }
        txtForgetPassword2.setOnClickListener {
            rlPassword.visibility = View.INVISIBLE
            rlSignIn.visibility = View.INVISIBLE
            rlForgotPassword.visibility = View.VISIBLE
        }
        findViewById<ImageButton>(R.id.loginGmail).setOnClickListener {
            Log.e("TAG", "TEST")
            signIn()
        }
        val loginButton = findViewById<LoginButton>(R.id.loginFb)
        callbackManager = CallbackManager.Factory.create()
        loginButton.setPermissions(listOf("email", "public_profile"))
        // On success the granted token is used for a Graph "me" request limited to the email and
        // first_name fields, and the result is passed to postFacebook. getString throws
        // JSONException if the user withheld either field.
        loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken()
                ) { jsonObject, response ->
                    postFacebook(
                        jsonObject.getString("email"),
                        jsonObject.getString("first_name")
                    )
                }
                val parameters = Bundle()
                parameters.putString("fields", "email,first_name")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                println("On Cancel Facebook")
            }

            override fun onError(exception: FacebookException) {
                Log.i("successfb", exception.localizedMessage)
            }
        })
        // " " is the default for both keys. Any other isBooking value means a booking flow sent
        // the user here, so a notice is shown and the saved phone number fills the identifier
        // field.
        val preferences = this.getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        val bookingLogin = preferences.getString("isBooking", " ")
        val phoneNumber = preferences.getString("phoneNumber", " ")
        if (bookingLogin != " ") {
            dialogSukses("Please login first to continue your booking")
            txtInputEmail.setText(phoneNumber)
        }
        btnSendForgotPassword.setOnClickListener { mPresenter?.sendVerif(txtInputEmailFP.text.toString()) }
        txtBack.setOnClickListener { onBackPressed() }
        txtDontHaveAccount.setOnClickListener { goToRegister() }
        findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            hideSoftKeyboard()
            if (txtInputEmail.text.isNotEmpty()) {
                // Anything that is not an e-mail address is treated as a phone number
                if (Patterns.EMAIL_ADDRESS.matcher(txtInputEmail.text).matches()) {
                    loginTypeInput = "email"
                } else {
                    loginTypeInput = "telp"
                }
                mPresenter?.doLogin(getEmail())
            } else {
                Snackbar.make(it, "Phone Number or Email is empty", Snackbar.LENGTH_SHORT).show()
            }
        }
        // A stored value such as "FF112233" becomes "#FF112233", which Color.parseColor reads as
        // ARGB (fully opaque). The default "FF40C4FF" leaves the layout's own button colours
        // untouched.
        val colorPrimary = sharedPreferences.getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF") {
            findViewById<Button>(R.id.btnSignIn).setBackgroundColor(Color.parseColor("#$colorPrimary"))
            findViewById<Button>(R.id.btnSendPassword).setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnSendForgotPassword.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }
        // Step two of the identifier route. It sends the same identifier, the password, and the
        // type chosen in step one, so it depends on step one having run.
        findViewById<Button>(R.id.btnSendPassword).setOnClickListener {
            hideSoftKeyboard()
            if (txtPassword.text.isNotEmpty()) {
                mPresenter?.doLoginPassword(getEmail(), getPassword(), loginTypeInput)
            } else {
                Snackbar.make(it, "Phone Number or Email is empty", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    private fun signIn() {
        val signInIntent = googleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * The Google chooser result is turned into a Task and handled here. Any other request code
     * goes to the Facebook SDK, which needs every result forwarded in order to complete
     * LoginButton logins.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(
                data
            )
            handleSignInResult(task)
        } else {
            Log.w("TAG", "Google sign in failed")
            // Pass the activity result back to the Facebook SDK
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * getResult throws ApiException when the chooser was cancelled or failed. The account is
     * posted only when both its email and its display name are present.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult<ApiException>(ApiException::class.java)
            if (account != null && account.email != null && account.displayName != null) {
                postGoogle(account.email!!, account.displayName!!)
            }
        } catch (e: ApiException) {
            // Failed Google sign-in is ignored
        }
    }

    /**
     * Informational dialog used for the "login first to continue your booking" notice.
     */
    fun dialogSukses(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Login Authentication")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialog, i -> dialog.dismiss() }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Saves the identifier under "emailOrTelp" with commit(), which writes synchronously, so the
     * verify screen can read it as soon as it starts.
     */
    override fun goVerifyOTP() {
        val sharedPref: SharedPreferences = getSharedPreferences("signInOTP", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("emailOrTelp", getEmail())
        editor.commit()
        startActivity(Intent(this, SignInVerifyOTPActivity::class.java))
    }

    fun goToRegister() {
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    override fun loadingOn() {
        progressDialog?.setMessage("Validation...")
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * Only hides the keyboard when a view has focus, since the focused view's window token is what
     * hideSoftInputFromWindow needs.
     */
    override fun hideSoftKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Presenter success callback. It persists the session and the profile, then chooses where to
     * go based on whether a booking is pending.
     */
    override fun onLoginSuccess(
        userLogin: UserLoginResponse,
        myProfile: MyProfileResponse
    ) {
        val sharedPref: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("userId", userLogin.userId)
        editor.putString("accessToken", userLogin.accessToken)
        editor.putString("expired", userLogin.expired)
        editor.commit()
        val profilePrefs: SharedPreferences = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val editorProfile = profilePrefs.edit()
        editorProfile.putString("userId", myProfile.userId)
        editorProfile.putString("name", myProfile.name)
        editorProfile.putString("email", myProfile.email)
        editorProfile.putString("statusEmail", myProfile.statusEmail)
        editorProfile.putString("phoneNumber", myProfile.phoneNumber)
        editorProfile.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        editorProfile.putString("address", myProfile.address)
        editorProfile.putString("birthdayPlace", myProfile.birthdayPlace)
        editorProfile.putString("birthdayDate", myProfile.birthdayDate)
        editorProfile.commit()
        val authBooking: SharedPreferences =
            getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        val bookingLogin = authBooking.getString("isBooking", " ")
        // No pending booking: MainActivity starts with NEW_TASK|CLEAR_TASK, so it becomes the only
        // activity in a new task. With a booking pending, super.onBackPressed skips this class's
        // panel handling and simply returns to the screen that opened sign-in. Both paths detach
        // the presenter first so that late presenter callbacks find mPresenter null.
        if (bookingLogin.equals(" ")) {
            val intent = Intent(this, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            detachPresenter()
            finish()
        } else {
            super.onBackPressed()
            detachPresenter()
            finish()
        }
    }

    override fun getEmail(): String{
        return txtInputEmail.text.toString()
    }

    /**
     * Reads the password field directly each time; it is the same view that init() bound as a
     * TextView.
     */
    override fun getPassword(): String {
        return findViewById<TextInputEditText>(R.id.txtPassword).text.toString()
    }

    /**
     * Presenter callback after the identifier is accepted. It switches to the password panel and
     * records the identifier in the "loginEmail" preferences.
     */
    override fun goToPassword() {
        rlPassword.visibility = View.VISIBLE
        rlSignIn.visibility = View.INVISIBLE
        rlForgotPassword.visibility = View.INVISIBLE
        val sharedPref: SharedPreferences = getSharedPreferences("loginEmail", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("emailorPhone", txtInputEmail.text.toString())
        editor.commit()
    }

    override fun goToSignIn() {
        rlPassword.visibility = View.INVISIBLE
        rlSignIn.visibility = View.VISIBLE
        rlForgotPassword.visibility = View.INVISIBLE
    }

    /**
     * Anchored to swipeRefreshLogin. The "TUTUP" action has an empty handler, so tapping it only
     * dismisses the Snackbar.
     */
    override fun onError(msg: String) {
        Snackbar.make(swipeRefreshLogin, msg, Snackbar.LENGTH_SHORT)
            .setAction("TUTUP") {
                /* nothing */
            }
            .show()
    }

    /**
     * If the password or forgot-password panel is showing, back returns to the sign-in panel and
     * stays on this screen; only from the sign-in panel does back leave the activity.
     */
    override fun onBackPressed() {
        if (rlForgotPassword.visibility == View.VISIBLE || rlPassword.visibility == View.VISIBLE) {
            rlSignIn.visibility = View.VISIBLE
            rlForgotPassword.visibility = View.INVISIBLE
            rlPassword.visibility = View.INVISIBLE
        } else {
            super.onBackPressed()
        }
    }

    override fun attachPresenter(presenter: SignInContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Calls the presenter's onDestroy and drops the reference. After this every mPresenter?. call
     * in the click handlers does nothing.
     */
    override fun detachPresenter() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        mPresenter?.onDestroy()
        mPresenter = null
    }

    override fun showProgress() {
        loadingOn()
    }

    override fun hideProgress() {
        loadingOff()
    }

    override fun dialogError(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialog, i -> dialog.dismiss() }
        dialog.setMessage(msg)
        dialog.show()
    }

    override fun dialogSuccess(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialog, i -> dialog.dismiss() }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Step two of password reset, after sendVerif succeeds. The typed OTP is saved to otpReset
     * before it is sent to verifyOTP together with the forgot-password identifier, and the dialog
     * closes whatever the outcome.
     */
    override fun showVerifyOTP() {
        val mView = LayoutInflater.from(this).inflate(R.layout.verify_otp_dialog, null)
        val dialog = AlertDialog.Builder(this)
            .setView(mView)
            .setTitle(R.string.TX_VERIFY_OTP)
            .show()
        val sharedPref: SharedPreferences =
            this.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = sharedPref.getString("colorPrimary", "FF40C4FF")
        if(colorPrimary != "FF40C4FF"){
            // findViewById on the dialog works here only because show() has already inflated the
            // content. The !! throws if the layout has no btnVerify.
            dialog.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        dialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
            otpReset = mView.findViewById<EditText>(R.id.txtOTP).text.toString()
            mPresenter?.verifyOTP(txtInputEmailFP.text.toString(), otpReset)
            dialog.dismiss()
        }
    }

    /**
     * Final reset step. It sends the userId given by the presenter, the OTP kept from the verify
     * dialog, and both password entries; any matching of the two entries is left to the presenter.
     */
    override fun showChangePassword(userId : String) {
        val mView = LayoutInflater.from(this).inflate(R.layout.reset_password, null)
        val dialog = AlertDialog.Builder(this)
            .setView(mView)
            .setTitle(R.string.TX_CHANGE_PASSWORD)
            .show()
        val sharedPref: SharedPreferences =
            this.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = sharedPref.getString("colorPrimary", "FF40C4FF")
        if(colorPrimary != "FF40C4FF"){
            dialog.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        dialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
            val newPassword = mView.findViewById<EditText>(R.id.txtPassword).text.toString()
            val confirmPassword = mView.findViewById<EditText>(R.id.txtConfirmPassword).text.toString()
            mPresenter?.resetPassword(userId, otpReset, newPassword, confirmPassword)
            dialog.dismiss()
        }
    }

    /**
     * Sends the Facebook email and name as JSON with validationFbFromFe set to true. The request
     * runs in GlobalScope on Dispatchers.IO, so it is not cancelled when this activity finishes.
     */
    @Throws(JSONException::class)
    fun postFacebook(email:String, name:String) {
        val json = JSONObject()
        json.put("validationFbFromFe", true)
        json.put("email", email)
        json.put("name", name)
        val jsonString = json.toString()
        val body = jsonString.toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO){
            try {
                val response = api.getUserFacebook(body)
                // The response must contain a "data" object plus "user" and "myProfile" entries.
                // If any is missing a JSONException is thrown, and it ends in the catch below.
                val json = JSONObject(response.string())
                val data = json.getJSONObject("data")
                val userLogin = Gson().fromJson(json["user"].toString(), UserLoginResponse::class.java)
                val myProfile = Gson().fromJson(json["myProfile"].toString(), MyProfileResponse::class.java)

                runOnUiThread {
                    if (json != null) {
                        // A non-null accessToken means the account was accepted: the session and
                        // profile are saved inline and MainActivity opens in a cleared task.
                        // Otherwise the server's data.message is shown.
                        if (userLogin.accessToken != null) {
                            val preferences = this@SignInActivity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                            val editor = preferences.edit()
                            editor.putString("userId", userLogin.userId)
                            editor.putString("accessToken", userLogin.accessToken)
                            editor.putString("expired", userLogin.expired)
                            editor.commit()
                            val profilePrefs: SharedPreferences = getSharedPreferences("myProfile", MODE_PRIVATE)
                            val editorProfile = profilePrefs.edit()
                            editorProfile.putString("userId", myProfile.userId)
                            editorProfile.putString("name", myProfile.name)
                            editorProfile.putString("email", myProfile.email)
                            editorProfile.putString("statusEmail", myProfile.statusEmail)
                            editorProfile.putString("phoneNumber", myProfile.phoneNumber)
                            editorProfile.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
                            editorProfile.putString("address", myProfile.address)
                            editorProfile.putString("birthdayPlace", myProfile.birthdayPlace)
                            editorProfile.putString("birthdayDate", myProfile.birthdayDate)
                            editorProfile.commit()
                            val intent = Intent(this@SignInActivity, MainActivity::class.java)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                        }
                        else{
                            this@SignInActivity.dialogError(data.getString("message"))
                        }
                    }
                }
            } catch (t : Throwable) {
                if(t.localizedMessage != null){
                    runOnUiThread { this@SignInActivity.dialogError(t.localizedMessage!!) }
                }
            }
        }
    }

    /**
     * Same request and response handling as postFacebook, with validationGoogleFromFe instead.
     * Success goes to onLoginSuccessAPI, and on rejection the screen is first reset to the sign-in
     * panel before the error is shown.
     */
    fun postGoogle(email: String, name: String) {
        val json = JSONObject()
        json.put("validationGoogleFromFe", true)
        json.put("email", email)
        json.put("name", name)
        val jsonString = json.toString()
        val body = jsonString.toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO){
            try {
                val response = api.getUserGoogle(body)
                val json = JSONObject(response.string())
                val data = json.getJSONObject("data")
                val userLogin = Gson().fromJson(json["user"].toString(), UserLoginResponse::class.java)
                val myProfile = Gson().fromJson(json["myProfile"].toString(), MyProfileResponse::class.java)
                runOnUiThread {
                    if (json != null) {
                        if (userLogin.accessToken != null) {
                            onLoginSuccessAPI(userLogin, myProfile)
                        } else {
                            goToSignIn()

                            this@SignInActivity.dialogError(data.getString("message"))
                        }
                    }
                }
            } catch (t : Throwable) {
                if(t.localizedMessage != null){
                    runOnUiThread { this@SignInActivity.dialogError(t.localizedMessage!!) }
                }
            }
        }
    }

    /**
     * Saves the same keys as onLoginSuccess, but always opens MainActivity without checking the
     * booking flag or finishing this activity. The CLEAR_TASK flag removes it from the task
     * instead.
     */
    fun onLoginSuccessAPI(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        val sharedPref: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("userId", userLogin.userId)
        editor.putString("accessToken", userLogin.accessToken)
        editor.putString("expired", userLogin.expired)
        editor.commit()
        val profilePrefs: SharedPreferences = getSharedPreferences("myProfile", MODE_PRIVATE)
        val editorProfile = profilePrefs.edit()
        editorProfile.putString("userId", myProfile.userId)
        editorProfile.putString("name", myProfile.name)
        editorProfile.putString("email", myProfile.email)
        editorProfile.putString("statusEmail", myProfile.statusEmail)
        editorProfile.putString("phoneNumber", myProfile.phoneNumber)
        editorProfile.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        editorProfile.putString("address", myProfile.address)
        editorProfile.putString("birthdayPlace", myProfile.birthdayPlace)
        editorProfile.putString("birthdayDate", myProfile.birthdayDate)
        editorProfile.commit()
        val intent = Intent(this, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    companion object {
        /**
         * NEW_TASK|CLEAR_TASK starts sign-in as the root of a fresh task and clears every activity
         * that was there before.
         */
        fun getLaunchIntent(from: Context): Intent {
            val intent = Intent(from, SignInActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }
    }
}
