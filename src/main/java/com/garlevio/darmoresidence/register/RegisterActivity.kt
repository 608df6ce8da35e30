/*
 * Runs a three-step sign-up screen: phone number, then OTP, then profile details. Only one of
 * three layouts is shown at a time, and each validated step goes to the RegisterContract
 * presenter, which calls back through View methods such as goToOTP, goToCreateUser,
 * runTimerResendOTP and autoLogin. Facebook and Google sign-in each reduce to an email and a name,
 * which postFacebook or postGoogle send to the backend. Every successful path ends in
 * onLoginSuccess, which saves the session and profile into two SharedPreferences files and opens
 * MainActivity as a fresh task. init must run after setContentView, because it binds every
 * lateinit view.
 */
package com.garlevio.darmoresidence.register

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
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
import com.garlevio.darmoresidence.signin.SignInActivity
import com.garlevio.darmoresidence.ui.register.RegisterContract
import com.garlevio.darmoresidence.ui.register.RegisterPresenter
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
import com.google.firebase.auth.FirebaseAuth

import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : BaseActivity(), RegisterContract.View {

    /**
     * Set by attachPresenter during onCreate and cleared by detachPresenter. Every call goes
     * through ?. so clicks that arrive after detaching do nothing.
     */
    private var mPresenter: RegisterContract.Presenter? = null
    private lateinit var btnRegister: Button
    private lateinit var txtInputPN: EditText
    private lateinit var txtInputOTP: EditText
    private lateinit var txtInputFullname: EditText
    private lateinit var txtInputEmail: EditText
    private lateinit var txtInputPassword: EditText
    private lateinit var txtInputConfirmPassword: EditText
    private lateinit var rlRegistration: LinearLayout
    private lateinit var btnOTP: Button
    lateinit var txtResendOTP: TextView
    private lateinit var rlOTP: LinearLayout
    private lateinit var rlBiodata: LinearLayout
    private lateinit var txtHaveAccount: TextView
    private lateinit var btnSaveBiodata: Button
    private var dialog: AlertDialog? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Gates the resend link. It starts false, so resending is refused until a countdown started by
     * runTimerResendOTP has finished. The click handler sets it back to false before starting the
     * next countdown.
     */
    var statusSendOTP = false
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Request code for the Google sign-in intent. onActivityResult sends results with this code to
     * handleSignInResult and passes every other code to the Facebook CallbackManager.
     */
    private var RC_SIGN_IN = 0

    var phoneNumberChangePassword = ""

    private lateinit var callbackManager: CallbackManager
    private lateinit var auth: FirebaseAuth

    /**
     * Shared service from ApiFactory, called directly by the social-login methods rather than
     * through the presenter.
     */
    private val api: ApiService = ApiFactory.apiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        setContentView(R.layout.activity_register)
        // The presenter must exist before init wires the click listeners that call it.
        attachPresenter(RegisterPresenter(this))

        // Requests an ID token and the email, so a signed-in account carries the email that
        // handleSignInResult requires.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)

        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
        auth = FirebaseAuth.getInstance()

        // Binds every view and listener, so it must follow setContentView.
        init()
        // Clears the client's remembered Google account each time the screen is created, so the
        // next sign-in goes through account selection again.
        googleSignInClient.signOut()
    }

    override fun onStart() {
        super.onStart()
        // A user already signed in to Firebase is sent straight to MainActivity with the task
        // cleared, and this screen finishes so Back cannot return to it.
        if (FirebaseAuth.getInstance().currentUser != null) {
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    private fun signIn() {
        val signInIntent: Intent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Counts down 60 seconds in one-second ticks. counter is shown before it is decremented, so
     * the label reads 60, then 59, and so on. onFinish replaces the label with the resend prompt
     * whatever the last tick wrote.
     */
    override fun runTimerResendOTP(){
        var counter = 60
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                txtResendOTP.text = "Please Wait in $counter"
                counter--
            }

            override fun onFinish() {
                // The only place where resending becomes allowed again.
                statusSendOTP = true
                txtResendOTP.text = "Resend OTP"
            }
        }.start()
    }

    private fun init(){
        progressDialog = ProgressDialog(this)
        btnRegister = findViewById(R.id.btnRegister)
        btnOTP = findViewById(R.id.btnSendOTP)
        rlRegistration = findViewById(R.id.rlRegistration)
        rlOTP = findViewById(R.id.rlOTP)
        rlBiodata = findViewById(R.id.rlBiodata)
        txtInputPN = findViewById(R.id.txtInputPN)
        txtInputOTP = findViewById(R.id.txtInputOTP)
        txtInputFullname = findViewById(R.id.txtInputFullname)
        txtInputEmail = findViewById(R.id.txtInputEmail)
        txtInputPassword = findViewById(R.id.txtInputPassword)
        txtInputConfirmPassword = findViewById(R.id.txtInputConfirmPassword)
        txtResendOTP = findViewById(R.id.txtResendOTP)
        txtHaveAccount = findViewById(R.id.txtHaveAccount)
        btnSaveBiodata = findViewById(R.id.btnSaveBiodata)

        // The screen width is read only to be logged.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        Log.e("TAG", "WIDHT : $width")

        txtHaveAccount.setOnClickListener {
            startActivity(Intent(this, SignInActivity::class.java))
        }

        // mobileConfig holds server-driven theming. The "-" default marks that no background is
        // stored, and in that case the layout keeps its own background.
        val mobileConfig = this.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val registerBg = mobileConfig.getString("registerBg", "-")
        if (registerBg != "-"){
            // Glide loads the image asynchronously into a custom target, so the result can become
            // the background of a layout rather than fill an ImageView.
            Glide.with(this).load(registerBg).into(object : CustomTarget<Drawable>(){
                override fun onLoadCleared(placeholder: Drawable?) {
                    // When Glide clears the target, a bundled image replaces the loaded drawable,
                    // so the layout does not keep a released resource.
                    rlRegistration.setBackgroundResource(R.mipmap.example_room)
                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    rlRegistration.setBackground(resource)
                }

            })
        }

        // A stored value equal to the default leaves the buttons untouched. Any other value is hex
        // without the '#': for example, "FF112233" becomes "#FF112233" and is parsed as ARGB. A
        // malformed value makes Color.parseColor throw.
        val colorPrimary = mobileConfig.getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF"){
            btnRegister.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnOTP.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnSaveBiodata.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }

        val loginButton: LoginButton = findViewById(R.id.loginFb)
        // This CallbackManager only learns the login outcome when onActivityResult forwards the
        // activity result to it.
        callbackManager = CallbackManager.Factory.create()

        loginButton.setPermissions(Arrays.asList("email", "public_profile"))
        loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // After the Facebook login succeeds, a Graph "me" request fetches only email and
                // first_name. optString returns a non-null value even for an absent field, so the
                // null check below only filters out a null response object.
                var request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    GraphRequest.GraphJSONObjectCallback { jsonObject, _ ->
                        val email = jsonObject?.optString("email")
                        val name = jsonObject?.optString("first_name")
                        if (email != null && name != null) {
                            postFacebook(email, name)
                        }
                    }
                )

                val parameters = Bundle()
                parameters.putString("fields", "email,first_name")
                request.setParameters(parameters)
                // The request runs asynchronously, and its callback fires later with the JSON
                // result.
                request.executeAsync()
            }

            override fun onCancel() {
                println("On Cancel Facebook")
            }

            override fun onError(exception: FacebookException) {
                Log.i("successfb", exception.localizedMessage)
            }
        })

        findViewById<ImageButton>(R.id.loginGmail).setOnClickListener {
            signIn()
        }

        // Accepts a number of 10 to 15 characters. For example, a 9-character entry fails the > 9
        // test, a 16-character entry fails the > 15 test, and both show the same warning dialog.
        // An empty field gets a snackbar instead.
        btnRegister.setOnClickListener { view ->
            if (txtInputPN.text.toString().isNotEmpty()){
                if (txtInputPN.text.length > 9){
                    if (txtInputPN.text.length > 15){
                        dialogError("Invalid Phone Number, please check again")
                    }else{
                        // Only text within range reaches the presenter, which moves the screen to
                        // the OTP step through goToOTP.
                        mPresenter?.doRegisterPhoneNumber(phoneNumber = getPhoneNumber())
                    }

                }else{
                    dialogError("Invalid Phone Number, please check again")
                }

            }else{
                Snackbar.make(view, "Phone Number is empty", Snackbar.LENGTH_SHORT).show()
            }
            // Runs on every branch, including validation failures.
            hideSoftKeyboard()
        }

        btnOTP.setOnClickListener { view ->
            if (txtInputOTP.text.toString().isNotEmpty()){
                // The phone number is read again from its field, so that field must still hold the
                // number registered in the first step.
                mPresenter?.doVerifyOTP(otp = getOTP(), phoneNumber = getPhoneNumber())
            }else{
                Snackbar.make(view, "OTP is empty", Snackbar.LENGTH_SHORT).show()
            }
            hideSoftKeyboard()
        }

        txtResendOTP.setOnClickListener { view ->
            if (statusSendOTP){
                if (getPhoneNumber().isNotEmpty()){
                    mPresenter?.resendOTP(phoneNumber = getPhoneNumber())
                    statusSendOTP = false
                    runTimerResendOTP()
                }else{
                    Snackbar.make(view, "Phone number is empty", Snackbar.LENGTH_SHORT).show()
                }
            }else{
                Snackbar.make(view, "Please waiting for the right time", Snackbar.LENGTH_SHORT).show()
            }
            hideSoftKeyboard()
        }

        btnSaveBiodata.setOnClickListener { view ->
            if (txtInputFullname.text.toString().isEmpty()){
                Snackbar.make(view, "Fullname is empty", Snackbar.LENGTH_SHORT).show()
            }else{
                if (txtInputPassword.text.toString().isEmpty()){
                    Snackbar.make(view, "Password is empty", Snackbar.LENGTH_SHORT).show()
                }else{
                    if (txtInputConfirmPassword.text.toString().isEmpty()){
                        Snackbar.make(view, "Confirm Password is empty", Snackbar.LENGTH_SHORT).show()
                    }else{
                        if (getPassword() != txtInputConfirmPassword.text.toString()){
                            Snackbar.make(view, "Your password not match", Snackbar.LENGTH_SHORT).show()
                        }else{
                            if (txtInputEmail.text.toString().isNotEmpty()){
                                // Patterns.EMAIL_ADDRESS must match the whole text. A partial
                                // match does not count, and the user sees the format snackbar.
                                if (Patterns.EMAIL_ADDRESS.matcher(txtInputEmail.text).matches()){
                                    mPresenter?.doCreateUser(
                                        getPhoneNumber(),
                                        getFullname(),
                                        getEmail(),
                                        getPassword(),
                                        getConfirmPassword()
                                    )
                                }else{
                                    Snackbar.make(view, "Invalid email format", Snackbar.LENGTH_SHORT).show()
                                }

                            }else{

                                mPresenter?.doCreateUser(getPhoneNumber(), getFullname(), getEmail(), getPassword(), getConfirmPassword())
                            }
                        }
                    }
                }
            }
            hideSoftKeyboard()
        }
    }

    /**
     * Clears the task, so Back from the sign-in screen cannot return to registration.
     */
    override fun goSignIn() {
        val intent = Intent(this, SignInActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Registration that the presenter completes reuses the same storage and navigation path as the
     * social logins.
     */
    override fun autoLogin(userlogin: UserLoginResponse, profile: MyProfileResponse) {
        onLoginSuccess(userLogin = userlogin, myProfile = profile)
    }

    override fun goToCreateUser() {
        // Exactly one of the three step layouts is visible at a time, and onBackPressed reads
        // these visibilities to decide where to go.
        rlRegistration.visibility = View.GONE
        rlOTP.visibility = View.GONE
        rlBiodata.visibility = View.VISIBLE
    }

    override fun goToOTP() {
        rlRegistration.visibility = View.GONE
        rlOTP.visibility = View.VISIBLE
        rlBiodata.visibility = View.GONE
    }

    override fun getFullname(): String {
        return txtInputFullname.text.toString()
    }

    override fun getEmail(): String {
        return txtInputEmail.text.toString()
    }

    override fun getPassword(): String {
        return txtInputPassword.text.toString()
    }

    override fun getConfirmPassword(): String {
        return txtInputConfirmPassword.text.toString()
    }

    override fun getPhoneNumber(): String {
        return txtInputPN.text.toString()
    }

    override fun getOTP(): String {
        return txtInputOTP.text.toString()
    }

    /**
     * Steps back one stage: from biodata to OTP, and from OTP to phone entry. Back leaves the
     * activity only when the phone-entry layout is showing.
     */
    override fun onBackPressed() {
        when {
            rlBiodata.visibility == View.VISIBLE -> {
                rlOTP.visibility = View.VISIBLE
                rlBiodata.visibility = View.GONE
                rlRegistration.visibility = View.GONE
            }
            rlOTP.visibility == View.VISIBLE -> {
                rlOTP.visibility = View.GONE
                rlBiodata.visibility = View.GONE
                rlRegistration.visibility = View.VISIBLE
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Builds a fresh dialog on each call. The OK button only dismisses it, and nothing else runs
     * after the user acknowledges.
     */
    override fun dialogSukses(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    override fun dialogError(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    override fun hideSoftKeyboard() {
        // If no view has focus there is no keyboard to hide. The focused view's window token
        // identifies the window whose input should close.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The snackbar stays until the user taps its action, which does nothing beyond dismissing it.
     */
    override fun onError(msg: String) {
        Snackbar.make(findViewById<View>(R.id.swipeRefreshLogin), msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("TUTUP", {}).show() }

    override fun attachPresenter(presenter: RegisterContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Dismisses any social-login warning dialog and lets the presenter release its resources
     * before the reference is dropped.
     */
    override fun detachPresenter() {
        dialog?.dismiss()
        mPresenter?.onDestroy()
        this.mPresenter = null
    }

    override fun showProgress() {
        loadingOn()
    }

    override fun hideProgress() {
        loadingOff()
    }

    /**
     * Reuses the single ProgressDialog created in init and always shows the same message.
     * showProgress and hideProgress simply delegate here.
     */
    override fun loadingOn() {
        progressDialog?.setMessage("Sending...")
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * Google results are matched by RC_SIGN_IN. All other request codes go to the Facebook
     * CallbackManager, which is how the LoginButton callback receives its result.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            Log.w("TAG", "Google sign in failed")
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled. The exception is
            // swallowed below, so nothing is shown to the user.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            // postGoogle runs only when the account has both an email and a display name.
            account?.email?.let {
                account.displayName?.let { it1 ->
                    postGoogle(it,
                        it1
                    )
                }
            }
        } catch (e: ApiException) {
        }
    }

    /**
     * Posts the Facebook email and name as JSON, with a flag field, on the IO dispatcher. A
     * non-null data value is cast to UserLoginResponse, that user's profile is fetched, and
     * onLoginSuccess stores both. A null data value shows a warning dialog. So does any exception
     * from the network call or the main-thread block, such as a failed cast. The dialog is kept in
     * dialog so detachPresenter can dismiss it.
     */
    @Throws(JSONException::class)
    fun postFacebook(email:String, name:String) {
        val obj = JSONObject()
        obj.put("validationFbFromFe", true)
        obj.put("email", email)
        obj.put("name", name)
        val jsonObjectString = obj.toString()
        val jsonObjectRequestBody = jsonObjectString.toRequestBody("application/json".toMediaType())

        // Captured and reassigned inside the coroutine, so it is declared as a var outside the
        // launch.
        var loginData: Any? = null
        GlobalScope.launch(Dispatchers.IO) {
            try {
                loginData = api.postFacebook(jsonObjectRequestBody).data
                withContext(Dispatchers.Main) {
                    if (loginData != null) {
                        val userLogin = loginData as UserLoginResponse
                        // The profile is requested with an empty first argument and the userId
                        // that the login response returned.
                        val myProfile = api.getProfile("",userLogin.userId).data
                        onLoginSuccess(userLogin, myProfile)
                    }else{
                        dialog = dialogSkeletonUI("Failed fetch data Google", "WARNING")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    dialog = dialogSkeletonUI("Failed fetch data Google", "WARNING")
                }
            }
        }
    }

    /**
     * Follows the same flow as postFacebook. Only the flag field's name and the endpoint called
     * differ.
     */
    fun postGoogle(email:String, name:String) {
        val obj = JSONObject()
        obj.put("validationGoogleFromFe", true)
        obj.put("email", email)
        obj.put("name", name)
        val jsonObjectString = obj.toString()
        val jsonObjectRequestBody = jsonObjectString.toRequestBody("application/json".toMediaType())

        var loginData: Any? = null
        GlobalScope.launch(Dispatchers.IO) {
            try {
                loginData = api.postGoogle(jsonObjectRequestBody).data
                withContext(Dispatchers.Main) {
                    if (loginData != null) {
                        val userLogin = loginData as UserLoginResponse
                        val myProfile = api.getProfile("",userLogin.userId).data
                        onLoginSuccess(userLogin, myProfile)
                    }else{
                        dialog = dialogSkeletonUI("Failed fetch data Google", "WARNING")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    dialog = dialogSkeletonUI("Failed fetch data Google", "WARNING")
                }
            }
        }
    }

    /**
     * Saves the login in two preference files. userLogin holds userId, accessToken and expired,
     * and myProfile holds the profile fields. commit writes synchronously, so both files are on
     * disk before MainActivity is started.
     */
    fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse){
        var sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        var editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("userId", userLogin.userId)
        editor.putString("accessToken", userLogin.accessToken)
        editor.putString("expired", userLogin.expired)
        editor.commit()

        sharedPreferences = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        editor.putString("userId", myProfile.userId)
        editor.putString("name", myProfile.name)
        editor.putString("email", myProfile.email)
        editor.putString("statusEmail", myProfile.statusEmail)
        editor.putString("phoneNumber", myProfile.phoneNumber)
        editor.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        editor.putString("address", myProfile.address)
        editor.putString("birthdayPlace", myProfile.birthdayPlace)
        editor.putString("birthdayDate", myProfile.birthdayDate)
        editor.commit()

        val intent = Intent(this, MainActivity::class.java)
        // Clears the task, so MainActivity becomes its root and Back cannot reach the registration
        // screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    companion object {
        /**
         * Callers get an intent that clears the existing task, so registration becomes the task's
         * root.
         */
        fun getLaunchIntent(from: Context) = Intent(from, RegisterActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
