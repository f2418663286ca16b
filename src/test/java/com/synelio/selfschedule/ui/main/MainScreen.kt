package com.synelio.selfschedule.ui.main

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.synelio.selfschedule.R
import com.synelio.selfschedule.TestDatabase
import com.synelio.selfschedule.backend.Backend
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.signin.Screens.connectNetwork
import com.synelio.selfschedule.ui.signin.Screens.waitUntil
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

// The main screen of a signed-in user: the backend stand-in's account, logged in with the app's login call
// and stored through its repository as LoginActivity does
object MainScreen {
    const val EMAIL = "ann@example.com"
    const val PASSWORD = "Secret123"

    /**
     * Starts the backend first so RestClient points at it before any call. The account is seeded
     * before the login, and a login that is not Resource.Success makes the cast below throw.
     * wizardSeen set to false leaves the wizard unseen.
     */
    fun signIn(backend: Backend, wizardSeen: Boolean = true): DataBase {
        RestClient.baseUrl = backend.start()
        connectNetwork()
        val db = TestDatabase.open()
        backend.seedAccount(EMAIL, PASSWORD, "Ann", "Lee")
        val users = UserRepository(db.userDao(), db.loginDataDao())
        val login = runBlocking { RestClient.API_SERVICE.postLoginAsync(EMAIL, PASSWORD).await() }
        // Smart-casts login so that login.data can be read; any other Resource throws
        // ClassCastException and ends the test here.
        login as Resource.Success
        users.insertUserToDb(login.data.user!!)
        users.saveLoginData(LoginData().apply { email = EMAIL; password = PASSWORD; loginToken = login.data.token })
        users.setWizardWasSeen(RuntimeEnvironment.getApplication(), wizardSeen)
        return db
    }

    /**
     * Every activity that open() builds, so that closeAll() can end them.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    /**
     * The controller is registered before the first wait, so it is closed even if that wait
     * throws.
     */
    fun open(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { connectNetwork(it.get()); opened += it; waitUntil { true } }

    /** Ends the screens a test opened, so that none of them lives on into the next test. */
    fun closeAll() {
        // Copies and clears the list before closing, so no controller is left behind. runCatching
        // lets the rest still close when one close throws.
        opened.toList().also { opened.clear() }.forEach { runCatching { it.close() } }
    }

    fun MainActivity.at(): Int? = findNavController(R.id.nav_host_fragment).currentDestination?.id

    /**
     * Throws if the nav host or its primary fragment is absent.
     */
    fun MainActivity.screen(): Fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    fun <T : View> MainActivity.view(id: Int): T = screen().requireView().findViewById(id)

    fun MainActivity.text(id: Int) = view<TextView>(id).text.toString()

    fun MainActivity.type(id: Int, text: String) = view<TextView>(id).setText(text)

    /** Clicks a view of the current screen, or of the activity (the bottom bar), and lets the app work. */
    fun MainActivity.click(id: Int) {
        (screen().view?.findViewById<View>(id) ?: findViewById<View>(id)).performClick()
        waitUntil { true }
    }

    /** The soft keyboard opens and closes: the window grows past its visible frame, then fits it again. */
    fun MainActivity.keyboardOpensAndCloses() {
        val root = window.decorView
        val frame = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        // Lays out the decor view at twice the frame's bottom, then at the bottom itself, with a
        // global layout after each: a bottom of 1920 gives heights 3840, then 1920.
        listOf(frame.bottom * 2, frame.bottom).forEach {
            root.layout(0, 0, frame.right, it)
            root.viewTreeObserver.dispatchOnGlobalLayout()
        }
    }
}
