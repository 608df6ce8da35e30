/*
 * Shows a branded splash screen while it fetches the mobile configuration, then sends the user on
 * to the next screen. onCreate hides the root layout, starts getMobileConfig on a background
 * coroutine, and then either routes a notification "payload" extra to one of three activities or
 * starts a timer that animates the logo and opens MainActivity. getMobileConfig reveals the root
 * once the request ends; on status "000" it loads the splash image, fills the three titles and
 * saves branding values to the "mobileConfig" preferences. onDestroy cancels both the timer and
 * the coroutine.
 */
package com.garlevio.darmoresidence

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.model.login.PasswordResponse
import com.garlevio.darmoresidence.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.darmoresidence.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.darmoresidence.util.VoiceAccount
import com.garlevio.darmoresidence.util.VoiceCalling

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import retrofit2.Response

class SplashScreenActivity : AppCompatActivity() {
    /**
     * Counts timer ticks; values 1 to 6 drive the animation steps in startTimeCounter, and it is
     * never reset, so ticks past 6 match no branch.
     */
    var counter =0
    private lateinit var btnSplash: ImageView
    var mAudioMgr: AudioManager? = null
    lateinit var context: Context
    lateinit var rlRoot: RelativeLayout
    lateinit var title_in_hotel:TextView
    lateinit var title_preparing:TextView
    lateinit var title_experience:TextView
    /**
     * Shared service from ApiFactory, called only by getMobileConfig.
     */
    val api = ApiFactory.apiService

    /**
     * Assigned here and again in onCreate, so applicationContext() reads the most recently created
     * splash activity.
     */
    init {
        instance = this
    }

    companion object {
        /**
         * Not assigned in this class; reading either before some other code sets it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var call: VoiceCalling
        lateinit var acc: VoiceAccount
        private var instance: SplashScreenActivity? = null


        /**
         * Uses !!, so it throws NullPointerException if no instance exists; the timer relies on it
         * to load animations.
         */
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    /**
     * Request code passed to requestPermissions in requestAudioPermissions.
     */
    private val MY_PERMISSIONS_RECORD_AUDIO = 1
    private val REQUEST_EXTERNAL_STORAGE = 1
    private val REQUEST_OPEN_CAMERA = 1

    /**
     * Built lazily by the getResources override and reused afterwards.
     */
    private var res: Res? = null
    /**
     * Held so onDestroy can cancel the config request along with its UI updates.
     */
    private var configJob: Job? = null
    private var timer: CountDownTimer? = null


    /**
     * Views must be looked up before getMobileConfig runs, because its coroutine writes to rlRoot
     * and the titles on the main thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_splash_screen)
        instance = this
        context = applicationContext
        mAudioMgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        btnSplash = findViewById<ImageView>(R.id.btnSplash)
        rlRoot = findViewById<RelativeLayout>(R.id.rlRoot)
        title_preparing = findViewById<TextView>(R.id.title_preparing)
        title_in_hotel = findViewById<TextView>(R.id.title_in_hotel)
        title_experience = findViewById<TextView>(R.id.title_experience)
        // Hidden until the config request ends, so the default layout does not flash before the
        // downloaded background arrives.
        rlRoot.visibility = View.GONE

        // Started before notification routing, so the config fetch runs whether or not a payload
        // is present.
        getMobileConfig()



        //Notification START
        val extras = intent?.extras

        // Only the "payload" key acts; for example, payload "4" opens MyRequestActivity, while "7"
        // or any unlisted value opens ChatSocketIOActivity.
        if (extras != null) {
            for (key in extras.keySet()) {
                val value = intent.extras?.get(key)

                if (key.equals("payload")) {
                    // Every payload value first stores direct=activeTrips in the
                    // "directReservation" preferences before the target screen opens.
                    val preferences = getSharedPreferences("directReservation", Context.MODE_PRIVATE)
                    val editor = preferences.edit();
                    editor.apply() {
                        putString("direct", "activeTrips")
                    }.commit()
                    if (value == "1" || value == "2" || value == "6" || value == "8" || value == "10") {
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value");
                        val intent = Intent(this, MainActivity::class.java).apply {
                            // NEW_TASK with CLEAR_TASK replaces the whole task, so Back does not
                            // return to the splash.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(intent)


                    } else if (value == "3" || value == "4" || value == "5") {
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value");
                        val intent = Intent(this, MyRequestActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(intent)


                    }else{
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value");
                        val intent = Intent(this, ChatSocketIOActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(intent)


                    }


                }

            }
        }

        // The timer only runs when no notification payload has already launched another screen.
        if (extras?.containsKey("payload") != true) startTimeCounter()
    }

    /**
     * The network call runs on IO and the results are applied on Main; a failed or timed-out call
     * leaves response null.
     */
    fun getMobileConfig(){
        var response: Response<PasswordResponse>? = null

        configJob = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            // Gives up after 100 000 ms (100 s); the block then returns null and response keeps
            // its null value.
            withTimeoutOrNull(100000) {
                try {
                    response = api.loadMobileConfig()
                } catch (e: java.lang.Exception) {
                    Log.d(ContentValues.TAG, "catch getNotificationList: "+ e.message)
                }


            }
            withContext(Dispatchers.Main) {

                // A null anywhere in the chain turns into the string "null", which is not "000",
                // so the error path shows the root.
                var status: String = response?.body()?.status?.statusCode.toString()
                Log.e("TAG","Status Code : "+status)
                if(!status.equals("000")) {
                    // Shows the layout with its default background and texts.
                    rlRoot.visibility = View.VISIBLE

                } else {
                    withContext(Dispatchers.Main) {
                        // The root becomes visible only when Glide delivers the drawable, so a
                        // failed image load leaves it hidden.
                        Glide
                            .with(applicationContext)
                            .load(response?.body()?.payload?.splashScreen)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onResourceReady(
                                    drawable: Drawable,
                                    transition: Transition<in Drawable>?
                                ) {
                                    rlRoot.background = drawable
                                    rlRoot.visibility = View.VISIBLE
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                    TODO("Not yet implemented")
                                }
                            })
                    }

                    title_preparing.text = response?.body()?.payload?.splashScrenDescription
                    title_in_hotel.text = response?.body()?.payload?.splashScreenTitle
                    title_experience.text = response?.body()?.payload?.splashScreenSubtitle
                    // commit writes synchronously on the main thread; voipStatus is stored as the
                    // string "true" whenever the status is "000".
                    val preferences = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
                    val editor = preferences.edit();

                    editor.apply() {
                        putString("hotelId", response?.body()?.payload?.hotelId)
                        putString("voipStatus", "true")
                        putString("splashScreen", response?.body()?.payload?.splashScreen)
                        putString("homeBg", response?.body()?.payload?.homeBg)
                        putString("homeTitle", response?.body()?.payload?.homeTitle)
                        putString("homeSubtitle", response?.body()?.payload?.homeSubtitle)
                        putString("signInBanner", response?.body()?.payload?.signInBanner)
                        putString("splashScreenTitle", response?.body()?.payload?.splashScreenTitle)
                        putString("registerBg", response?.body()?.payload?.registerBg)
                        putString("otpBg", response?.body()?.payload?.otpBg)
                        putString("homeDescription", response?.body()?.payload?.homeDescription)
                        putString("signupBgImg", response?.body()?.payload?.signupBgImg)
                        putString("colorPrimary", response?.body()?.payload?.colorPrimary)
                        putString("colorSecondary", response?.body()?.payload?.colorSecondary)
                        putString("colorAccent", response?.body()?.payload?.colorAccent)
                    }.commit()


                    // Calls the override below so the Res wrapper is built once the config has
                    // been saved; the returned value is not used.
                    getResources()
                }
            }

        }
    }

    /**
     * Wraps the framework resources in Res on the first call and returns that same Res on every
     * later call.
     */
    override fun getResources(): Resources {
        if (res == null) {
            super.getResources().also { res = Res(it) }
        }
        return res!!
    }

    fun startTimeCounter(){
        // CountDownTimer fires its first onTick as soon as it starts, so ticks 1 to 6 land about
        // one second apart and navigation happens around five seconds in, well before the 50 s
        // limit.
        timer = object: CountDownTimer(50000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                counter++
                if (counter == 1){
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_in))
                }
                if (counter == 2){
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_out))
                }
                if (counter == 3){
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_in))
                }
                if (counter == 4){
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_out))
                }
                if (counter == 5){
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(applicationContext(), R.anim.zoom_in_full))
                }
                if (counter == 6){
                    // Navigation happens here rather than in onFinish, and onDestroy's cancel
                    // stops any ticks that are still pending.
                    goToHome()
                }

            }

            // Empty, because by the time the 50 s run ends the sixth tick has already opened the
            // home screen.
            override fun onFinish() {

            }
        }

        timer?.start()
    }

    /**
     * Cancelling before super stops a late tick or config result from touching a destroyed
     * activity.
     */
    override fun onDestroy() {
        // A splash that is gone neither opens the home screen nor updates its views.
        timer?.cancel()
        configJob?.cancel()
        super.onDestroy()
    }
    /**
     * Clears the task so the splash cannot be reached again with Back.
     */
    fun goToHome(){
        val intent = Intent(this,MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        startActivity(intent)
    }
    /**
     * Asks for RECORD_AUDIO only when it is not yet granted; a toast appears first when the system
     * says a rationale is needed, and both branches then send the same request.
     */
    private fun requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.RECORD_AUDIO
                )
            ) {
                // Show an explanation to the user.
                Toast.makeText(context, "Please grant permissions to record audio", Toast.LENGTH_LONG)
                    .show()
                // Request the permission.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    MY_PERMISSIONS_RECORD_AUDIO
                )
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    MY_PERMISSIONS_RECORD_AUDIO
                )

                // MY_PERMISSIONS_RECORD_AUDIO is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            )

        }


    }



}
