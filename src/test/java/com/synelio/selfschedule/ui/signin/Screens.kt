package com.synelio.selfschedule.ui.signin

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

// Drives the app's screens under Robolectric: runs the main looper while the app's background work goes on
object Screens {

    /** The device is online, as a phone with a network would be (the app checks it before showing errors). */
    fun connectNetwork(context: Context = RuntimeEnvironment.getApplication()) {
        // The active network is given the internet capability, so connectivity checks in the app
        // pass.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /**
     * Each round runs the main looper, where results of background work are delivered, then sleeps
     * 10 ms so the other threads can get on.
     */
    fun waitUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a condition met at the deadline still passes; the message
            // names the latest dialog and toast.
            check(System.currentTimeMillis() < end) {
                "timed out waiting; dialog: ${dialogText(latestDialog())}, toast: ${ShadowToast.getTextOfLatestToast()}"
            }
            Thread.sleep(10)
        }
    }

    /** The next activity the app starts (the last one first when several start at once). */
    fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        // peek leaves the intent queued; this call takes it off, so every call hands out a
        // different start.
        return app.nextStartedActivity
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        val activityClass = Class.forName(intent.component!!.className) as Class<T>
        // waitUntil { true } runs the main looper once, so work posted during setup has run before
        // the activity is returned.
        return Robolectric.buildActivity(activityClass, intent).setup().get().also { waitUntil { true } }
    }

    fun <T : Activity> openNext(): T = open(nextStarted())

    /**
     * A dismissed dialog reads as null.
     */
    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogText(dialog: Dialog?, id: Int = android.R.id.message): String? =
        dialog?.findViewById<TextView>(id)?.text?.toString()

    /** The texts a screen shows: every TextView on screen (buttons too) with its text, an empty field with its hint. */
    fun visibleTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // A hidden or entirely clipped view is skipped along with all its children.
            if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) return
            // EditText is a TextView, so the hint branch only takes fields whose text is blank.
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString().replace('\n', ' ')
            else if (view is EditText && !view.hint.isNullOrBlank()) texts += "[${view.hint}]"
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }
}
