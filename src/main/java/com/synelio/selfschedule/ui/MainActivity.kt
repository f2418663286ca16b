/*
 * Hosts the app's navigation graph and bottom navigation bar, and stacks dialog fragments over the
 * content in a separate container. A destination-change listener decides whether the bar slides up
 * or down and stores that choice in isNavigationUp, which keyboardStateChanged reuses when the
 * keyboard closes. Dialog fragments are tracked by their simple class name in displayedDialogs,
 * and that list must match the fragment manager tags used by displayDialogFragment,
 * goBackDialogFragment and hideDialogFragment. On resume, a Firebase event receiver is registered
 * whose callback refreshes notifications and updates the unread badge. Intents whose path is the
 * notifications action route to the notifications screen, both at launch and when they arrive
 * later.
 */
package com.synelio.selfschedule.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnKeyboardListener
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.contracts.OnReadNotifications
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.AppConstants
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.firebase.FirebaseEventReceiver
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.common.BottomNavigation
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.home.viewmodels.HomeScreenViewModel
import com.synelio.selfschedule.ui.notifications.NotificationsFragment
import com.synelio.selfschedule.ui.referral.views.AssessmentCompletedFragment
import com.synelio.selfschedule.ui.settings.views.SettingsFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.launch

class MainActivity : BaseActivity(),
    OnKeyboardListener, OnLoadingListener, OnReadNotifications,
    OnLandscapeConfiguration {

    /**
     * Set by the first back press on a screen with nothing to pop, and cleared by a delayed post
     * after 2000 ms, so only a second press inside that window leaves the activity.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Only setLoading writes this flag and only isLoading reads it; showLoading and hideLoading
     * change the progress bar but never touch it.
     */
    private var isLoading = false
    /**
     * Built on first use, so the database is fetched through applicationContext only once the
     * activity exists; ViewModelProvider scoped to this activity returns the same instance across
     * configuration changes.
     */
    private val viewModel: HomeScreenViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(
                DataBase.getInstance(
                    applicationContext
                )
            )
        )
            .get(HomeScreenViewModel::class.java)
    }
    /**
     * True unless the current destination is one of the full-screen destinations listed in
     * observeNavigation.
     */
    private var isNavigationUp = true

    /**
     * Tags of dialog fragments in the order they were shown, so the last entry is the topmost.
     * Showing a class that is already present appends a second entry with the same name.
     */
    private val displayedDialogs = ArrayList<String>()

    /**
     * Navigation happens only when the view model reports the wizard as unseen; onCreate calls
     * this after setNavigationControls, once the nav host is in place.
     */
    private fun displayDarkModeWizard() {
        applicationContext?.let {
            if (!viewModel.getWasSeenWizard(it)) {
                findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_wizardFragment)
            }
        }
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = currentFocus
        //If no view is focused, an NPE will be thrown
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun initBottomNavigation(navController: NavController) {
        // The click handler gets the same controller that observeNavigation listens to, so bar
        // taps show up as destination changes that select the matching item.
        bottomNavigation.onItemClick =
            BottomNavigationItemClickHandler(
                navController
            )
    }

    private fun observeNavigation(navController: NavController) {
        // The flag is reset to true on every destination, and only the full-screen branch clears
        // it, so destinations not listed keep the bar. Example: opening profileFragment slides the
        // bar down and sets the flag to false; returning to homeFragment selects HOME and slides
        // it back up.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            isNavigationUp = true
            when (destination.id) {
                R.id.homeFragment ->
                    bottomNavigation.selectItem(BottomNavigation.NavigationItem.HOME)
                R.id.myPatientsFragment ->
                    bottomNavigation.selectItem(BottomNavigation.NavigationItem.PATIENTS)
                R.id.notificationsFragment ->
                    bottomNavigation.selectItem(BottomNavigation.NavigationItem.NOTIFICATION)
                R.id.settingsFragment ->
                    bottomNavigation.selectItem(BottomNavigation.NavigationItem.SETTINGS)
                R.id.searchPatientFragment,
                R.id.summaryFragment,
                R.id.patientDecisionFragment,
                R.id.patientNameFragment,
                R.id.patientPhoneFragment,
                R.id.patientAddressFragment,
                R.id.dateAndTimeFragment,
                R.id.haveECPMoreInfoFragment,
                R.id.assessmentCompletedFragment,
                R.id.wizardFragment,
                R.id.changePasswordFragment,
                R.id.changeEmailFragment,
                R.id.profileFragment,
                R.id.aboutFragment -> {
                    slideDown(bottomNavigation)
                    isNavigationUp = false
                }
            }
            // slideUp returns early when the bar is already visible, so switching between tabs
            // does not replay the animation.
            if (isNavigationUp) {
                slideUp(bottomNavigation)
            }
        }
    }

    /**
     * Repositories are created on every call from the shared database instance; the coroutine is
     * tied to the activity lifecycle and is cancelled with it.
     */
    private fun refreshNotifications() {
        val db = DataBase.getInstance(applicationContext)
        val notificationRepository = NotificationRepository(db.notificationDao())
        val userRepository = UserRepository(db.userDao(), db.loginDataDao())

        lifecycleScope.launch {
            // Missing metadata or a null timestamp becomes 0, which is then passed as the last
            // update time to loadNotificationsToDb.
            val lastUpdate =
                notificationRepository.getNotificationsMetadataAsync().await()?.lastNotificationsUpdate
                    ?: 0L
            // Only a Success result updates the badge; any other result is ignored and the badge
            // keeps its previous value.
            when (val resource =
                notificationRepository.loadNotificationsToDb(
                    userRepository.getLoginToken(),
                    lastUpdate
                )
            ) {
                is Resource.Success -> {
                    val navController =
                        findNavController(R.id.nav_host_fragment)
                    val currentDestination =
                        navController.currentDestination as? FragmentNavigator.Destination
                    val currentClassName = currentDestination?.className
                    val notificationsCount =
                        resource.data.notifications?.size
                    // The badge is left alone while NotificationsFragment is the current screen. A
                    // null or empty list passes an empty string, and a list of 3 notifications
                    // shows "3".
                    if (currentClassName != NotificationsFragment::class.java.name) {
                        if (notificationsCount == null || notificationsCount == 0) {
                            bottomNavigation.displayUnreadNotificationMarker("")
                        } else {
                            bottomNavigation.displayUnreadNotificationMarker(
                                notificationsCount.toString()
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun setContentView() {
        // Tapping the container outside a dialog closes every tracked dialog at once, not just the
        // top one.
        clFragmentContainer.setOnClickListener {
            hideDialogFragment()
        }
        // Every emission of user re-enables My Patients and checks the launch intent again, so a
        // notifications link in that intent triggers a navigation on each emission.
        viewModel.user.observe(this, {
            bottomNavigation.displayMyPatients(true)
            val uri = intent?.data
            when (uri?.path) {
                AppConstants.ACTION_VIEW_NOTIFICATIONS -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_notificationsFragment_enter_right)
                }
            }
        })
    }

    private fun setNavigationControls() {
        val navController = findNavController(R.id.nav_host_fragment)
        observeNavigation(navController)
        initBottomNavigation(navController)
    }

    private fun slideDown(view: View) {
        // Visibility serves as the state: the view is set to GONE first, then the animation moves
        // it from 0 down by its last laid-out height.
        if (view.visibility != View.VISIBLE) {
            return
        }

        view.visibility = View.GONE
        val animate = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            0f,  // fromYDelta
            view.height.toFloat()
        ) // toYDelta

        // Both slide animations last 500 ms.
        animate.duration = 500

        view.startAnimation(animate)
    }

    private fun slideUp(view: View) {
        // The reverse of slideDown: the view starts one height below its place and moves back to
        // 0. If the bar has never been laid out, its height is 0 and no movement shows.
        if (view.visibility == View.VISIBLE) {
            return
        }

        view.visibility = View.VISIBLE
        val animate =
            TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                view.height.toFloat(),  // fromYDelta
                0f
            ) // toYDelta
        animate.duration = 500

        view.startAnimation(animate)
    }

    override fun displayDialogFragment(fragment: Fragment) {
        // The simple class name serves as both the fragment tag and the back stack name; an
        // anonymous class gives null, so its fragment is added without a tag and is not tracked.
        val fragmentClass = fragment::class.simpleName
        val fragmentFound = supportFragmentManager.findFragmentByTag(fragmentClass)
        supportFragmentManager.beginTransaction().apply {
            // A fragment of the same class that is already shown is removed in the same
            // transaction, but its name stays in displayedDialogs, so the list can hold that name
            // twice.
            if (fragmentFound != null) {
                remove(fragmentFound)
            }
            if (fragmentClass != null) {
                displayedDialogs.add(fragmentClass)
            }
            add(
                R.id.flFragmentContainer,
                fragment,
                fragmentClass
            )
                .addToBackStack(fragmentClass)
                .commit()
        }

        clFragmentContainer.visibility = View.VISIBLE
    }

    override fun goBackDialogFragment() {
        // With zero or one tracked dialog, everything is hidden first, and the lookup below then
        // finds an empty list and does nothing. With two or more, only the last is removed and the
        // container stays visible. Example: [A, B] removes B and leaves [A].
        if (displayedDialogs.lastIndex < 1) {
            hideDialogFragment()
        }
        val fragmentClassName = displayedDialogs.lastOrNull()
        fragmentClassName?.let {
            val fragment = supportFragmentManager.findFragmentByTag(fragmentClassName)
            // The entry is dropped only when its fragment is found; otherwise the stale name stays
            // last in the list.
            if (fragment != null) {
                displayedDialogs.removeAt(displayedDialogs.lastIndex)
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
    }

    override fun hideDialogFragment() {
        clFragmentContainer.visibility = View.GONE
        // All tracked fragments are removed in one transaction, and the list is cleared before the
        // commit; the back stack entries added when each dialog was shown are not popped here.
        val transaction = supportFragmentManager.beginTransaction().apply {
            displayedDialogs.forEach {
                val fragment = supportFragmentManager.findFragmentByTag(it)
                if (fragment != null) {
                    remove(fragment)
                }
            }
            displayedDialogs.clear()
        }
        transaction.commit()
        // Closing dialogs also dismisses the keyboard, whichever view had focus.
        hideKeyboard()
    }

    override fun hideLoading() {
        super.hideLoading()
        progressBar.visibility = View.GONE
    }

    override fun isLandscape(): Boolean {
        // The orientation is read from the current configuration on every call, so no value is
        // cached.
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun keyboardStateChanged(isOpened: Boolean) {
        // Opening the keyboard hides the bar at once, with no animation; closing it brings the bar
        // back only when the current destination allows the bar.
        if (isOpened) {
            bottomNavigation.visibility = View.GONE
        } else {
            if (isNavigationUp) {
                slideUp(bottomNavigation)
            }
        }
    }

    override fun notificationsReaded() {
        bottomNavigation.hideUnreadNotificationMarker()
    }

    override fun onBackPressed() {
        // The back stack count of the nav host fragment's child manager shows whether there is a
        // screen to pop; 0 means back would leave the activity.
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val backStackCount = currentFragment?.childFragmentManager?.backStackEntryCount
        if (backStackCount != null && backStackCount == 0) {
            // A second press inside the window leaves the activity, except on
            // AssessmentCompletedFragment, where back is ignored.
            if (doubleBackToExitPressedOnce) {
                val navController = findNavController(R.id.nav_host_fragment)
                val currentDestination =
                    navController.currentDestination as? FragmentNavigator.Destination
                val currentClassName = currentDestination?.className
                if (currentClassName == AssessmentCompletedFragment::class.java.name) {
                    return
                }
                super.onBackPressed()
                return
            }

            this.doubleBackToExitPressedOnce = true

            shortToast(getString(R.string.press_back_to_exit))

            // Clears the flag after 2000 ms on the main thread; a press after that starts the
            // two-press cycle again.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    doubleBackToExitPressedOnce = false
                },
                2000
            )
        } else {
            // With entries to pop, the default back behaviour runs, except on
            // AssessmentCompletedFragment, where back is ignored.
            val navController = findNavController(R.id.nav_host_fragment)
            val currentDestination =
                navController.currentDestination as? FragmentNavigator.Destination
            val currentClassName = currentDestination?.className
            if (currentClassName == AssessmentCompletedFragment::class.java.name) {
                return
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the calls below, which use its views and nav host.
        setContentView(R.layout.activity_main)

        setNavigationControls()
        setContentView()
        displayDarkModeWizard()
    }

    /**
     * Handles intents delivered while the activity already exists; the user observer in
     * setContentView only reads the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        when (intent?.data?.path) {
            AppConstants.ACTION_VIEW_NOTIFICATIONS -> {
                val navController =
                    findNavController(R.id.nav_host_fragment)
                val currentDestination =
                    navController.currentDestination as? FragmentNavigator.Destination
                val currentClassName = currentDestination?.className
                // When the notifications screen is already current, the intent is ignored, so the
                // screen is not added twice.
                if (currentClassName == NotificationsFragment::class.java.name) {
                    return
                }
                // From Settings the screen enters from the left; from any other screen it enters
                // from the right.
                if (currentClassName == SettingsFragment::class.java.name) {
                    navController.navigate(R.id.action_global_notificationsFragment_enter_left)
                } else {
                    navController.navigate(R.id.action_global_notificationsFragment_enter_right)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Registration runs on every resume, and each event calls refreshNotifications.
        FirebaseEventReceiver.register(applicationContext) {
            refreshNotifications()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    override fun showLoading() {
        super.showLoading()
        progressBar.visibility = View.VISIBLE
    }
}
