// Stands in for the device's home screen and its user (there is no device): starts the backend stand-in on
// 127.0.0.1, taps the app's icon (SplashActivity, the MAIN/LAUNCHER activity) under Robolectric and follows
// each activity the app starts, printing what each screen shows, through a short scripted first start.
// Run from the project root: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.synelio.selfschedule.launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.signin.Screens
import com.synelio.selfschedule.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val backend = Backend()

    @Test
    fun start() {
        RestClient.baseUrl = backend.start()
        println("Backend stand-in: ${RestClient.baseUrl}")
        AndroidKeyStoreProvider.install()
        Screens.connectNetwork()
        try {
            walk()
        } finally {
            backend.shutdown()
        }
    }

    private fun walk() {
        val app = RuntimeEnvironment.getApplication()
        show(Screens.open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)))

        val onboarding = follow()
        repeat(2) { tap(onboarding, R.id.btNext); show(onboarding) }
        tap(onboarding, R.id.btGetStarted)

        val registration = follow()
        type(registration, R.id.etEmail, "ann@example.com")
        type(registration, R.id.etPassword, "Secret123")
        type(registration, R.id.etRepeatPassword, "Secret123")
        registration.findViewById<CheckBox>(R.id.cbTermsAndConditions).isChecked = true
        tap(registration, R.id.btRegister)
        Screens.waitUntil { backend.outbox.isNotEmpty() && Screens.latestDialog() != null }
        println("  [dialog] " + Screens.visibleTexts(Screens.latestDialog()!!.window!!.decorView).joinToString(" | "))

        val mail = backend.outbox.last()
        println("> opens the mail \"${mail.subject}\" to ${mail.to} and its link ${mail.link}")
        // The mail link is opened with an explicit intent to SplashActivity, so no intent filter
        // is matched, unlike a device, where the system resolves an ACTION_VIEW link against the
        // installed apps' filters.
        show(Screens.open(Intent(Intent.ACTION_VIEW, Uri.parse(mail.link), app, SplashActivity::class.java)))
        follow()
        tap(follow(), R.id.btNotNow)

        val pin = follow()
        type(pin, R.id.etLoginPin, "1234")
        tap(pin, R.id.btEnable)

        val profile = follow()
        type(profile, R.id.etFirstName, "Ann")
        type(profile, R.id.etLastName, "Lee")
        type(profile, R.id.etPhoneNumber, "2125550123")
        tap(profile, R.id.btNext)

        follow()
        println("Done.")
    }

    private fun follow(): Activity = show(Screens.openNext())

    private fun show(activity: Activity): Activity {
        // Unlike a device screen, which draws frames on its own, this waits half a second of
        // wall-clock time, then idles the main looper by one virtual second and draws the decor
        // view into an offscreen bitmap, twice.
        val end = System.currentTimeMillis() + 500
        Screens.waitUntil { System.currentTimeMillis() > end }
        val root = activity.window.decorView
        repeat(2) { // frames, as a screen would draw them: scrolls and animations finish
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            root.draw(Canvas(Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)))
        }
        println("== ${activity.javaClass.simpleName} \"${activity.title}\"")
        println("   " + Screens.visibleTexts(activity.window.decorView).joinToString(" | "))
        return activity
    }

    private fun tap(activity: Activity, id: Int) {
        println("> taps \"${activity.findViewById<TextView>(id).text}\"")
        activity.findViewById<TextView>(id).performClick()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        println("> types \"$text\"")
        activity.findViewById<EditText>(id).setText(text)
    }
}
