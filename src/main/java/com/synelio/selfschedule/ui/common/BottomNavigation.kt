/*
 * Custom bottom bar that inflates its own layout, reports taps through onItemClick, and draws a
 * tab's highlight only when the host calls selectItem. A tap never changes the highlight by
 * itself: the host receives the item, navigates, then calls selectItem, which resets the previous
 * tab's icon and selector and draws the new one. The click handlers and the select and deselect
 * helpers share currentItemSelected and lastItemSelected. displayMyPatients shows or hides the
 * patients and notifications tabs, and the unread marker can only appear while they are shown.
 */
package com.synelio.selfschedule.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.synelio.selfschedule.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Needs a non-null AttributeSet, so it is meant to be created by XML inflation.
 */
class BottomNavigation(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    enum class NavigationItem {
        HOME,
        PATIENTS,
        REFER,
        NOTIFICATION,
        SETTINGS
    }

    /**
     * The default is a no-op, so taps before a host assigns a handler are dropped.
     */
    var onItemClick: ((NavigationItem) -> Unit) = { }

    /**
     * Null until the first selectItem call, so until then every tap reaches onItemClick.
     */
    private var currentItemSelected: NavigationItem? = null

    /**
     * Holds the value currentItemSelected had before the latest selectItem call, so
     * deselectLastItem knows which icon to reset.
     */
    private var lastItemSelected: NavigationItem? = null

    private val vHome: View
    private val ivHome: ImageView
    private val ivSelectorHome: ImageView

    private val vMyPatients: View
    private val ivMyPatients: ImageView
    private val ivSelectorMyPatients: ImageView

    private val fabAddPatient: FloatingActionButton
    private val vReferPatient: View

    private val vNotifications: View
    private val ivNotification: ImageView
    private val ivSelectorNotification: ImageView
    private val tvNotificationMarker: TextView

    private val vSettings: View
    private val ivSettings: ImageView
    private val ivSelectorSettings: ImageView

    /**
     * Mirrors the last displayMyPatients argument and gates displayUnreadNotificationMarker.
     */
    private var enableMyPatients = false

    init {
        // Inflation must come before the findViewById calls below, because the child views exist
        // only after the layout is attached under this bar.
        inflate(context, R.layout.layout_bottom_bar, this)

        vHome = findViewById(R.id.vHome)
        ivHome = findViewById(R.id.ivHome)
        ivSelectorHome = findViewById(R.id.ivSelectorHome)
        vMyPatients = findViewById(R.id.vMyPatients)
        ivMyPatients = findViewById(R.id.ivMyPatients)
        ivSelectorMyPatients = findViewById(R.id.ivSelectorMyPatients)
        fabAddPatient = findViewById(R.id.fabAddPatient)
        vReferPatient = findViewById(R.id.vReferPatient)
        vNotifications = findViewById(R.id.vNotifications)
        ivNotification = findViewById(R.id.ivNotification)
        ivSelectorNotification = findViewById(R.id.ivSelectorNotification)
        tvNotificationMarker = findViewById(R.id.tvNotificationMarker)
        vSettings = findViewById(R.id.vSettings)
        ivSettings = findViewById(R.id.ivSettings)
        ivSelectorSettings = findViewById(R.id.ivSelectorSettings)

        // Listeners are set last because they read the view fields assigned above.
        setControls()
    }

    private fun callOnClickListener(item: NavigationItem) {
        onItemClick.invoke(item)
    }

    /**
     * Restores the unselected icon and hides the selector of the previous item, and does nothing
     * before the first selection.
     */
    private fun deselectLastItem() {
        if (lastItemSelected == null) {
            return
        }
        lastItemSelected?.let { navigationItem ->
            when (navigationItem) {
                NavigationItem.HOME -> {
                    ivHome.setImageResource(R.drawable.ic_home_unselected)
                    ivSelectorHome.visibility = View.INVISIBLE
                }
                NavigationItem.PATIENTS -> {
                    ivMyPatients.setImageResource(R.drawable.ic_my_patients_unselected)
                    ivSelectorMyPatients.visibility = View.INVISIBLE
                }
                NavigationItem.REFER -> {
                    // Refer has no selected state to clear
                }
                NavigationItem.NOTIFICATION -> {
                    ivNotification.setImageResource(R.drawable.ic_notifications_unselected)
                    ivSelectorNotification.visibility = View.INVISIBLE
                }
                NavigationItem.SETTINGS -> {
                    ivSettings.setImageResource(R.drawable.ic_settings_unselected)
                    ivSelectorSettings.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun selectHomeItem() {
        currentItemSelected = NavigationItem.HOME
        ivHome.setImageResource(R.drawable.ic_home_selected)
        ivSelectorHome.visibility = View.VISIBLE
    }


    private fun selectNotificationsItem() {
        currentItemSelected = NavigationItem.NOTIFICATION
        ivNotification.setImageResource(R.drawable.ic_notifications_selected)
        ivSelectorNotification.visibility = View.VISIBLE
    }

    private fun selectPatientsItem() {
        currentItemSelected = NavigationItem.PATIENTS
        ivMyPatients.setImageResource(R.drawable.ic_my_patients_selected)
        ivSelectorMyPatients.visibility = View.VISIBLE
    }


    /**
     * Only records the state, so no tab looks highlighted while REFER is current, yet taps on the
     * refer view and the floating button are then ignored.
     */
    private fun selectReferItem() {
        currentItemSelected = NavigationItem.REFER
    }

    private fun selectSettingsItem() {
        currentItemSelected = NavigationItem.SETTINGS
        ivSettings.setImageResource(R.drawable.ic_settings_selected)
        ivSelectorSettings.visibility = View.VISIBLE
    }


    /**
     * Each handler ignores a tap on the item that is already current, so onItemClick fires only on
     * a change. For example, with HOME selected, tapping home does nothing, while tapping settings
     * reports SETTINGS but leaves HOME highlighted until selectItem(SETTINGS) is called.
     */
    private fun setControls() {
        vHome.setOnClickListener {
            if (currentItemSelected == NavigationItem.HOME) {
                return@setOnClickListener
            }

            callOnClickListener(NavigationItem.HOME)
        }

        vMyPatients.setOnClickListener {
            if (currentItemSelected == NavigationItem.PATIENTS) {
                return@setOnClickListener
            }

            callOnClickListener(NavigationItem.PATIENTS)
        }

        vReferPatient.setOnClickListener {
            if (currentItemSelected == NavigationItem.REFER) {
                return@setOnClickListener
            }

            callOnClickListener(NavigationItem.REFER)
        }

        // The floating button and the refer view report the same REFER item, so both are blocked
        // once REFER is current.
        fabAddPatient.setOnClickListener {
            if (currentItemSelected == NavigationItem.REFER) {
                return@setOnClickListener
            }

            callOnClickListener(NavigationItem.REFER)
        }

        vNotifications.setOnClickListener {
            if (currentItemSelected == NavigationItem.NOTIFICATION) {
                return@setOnClickListener
            }

            callOnClickListener(NavigationItem.NOTIFICATION)
        }

        vSettings.setOnClickListener {
            if (currentItemSelected == NavigationItem.SETTINGS) {
                return@setOnClickListener
            }

            callOnClickListener(NavigationItem.SETTINGS)
        }
    }

    /**
     * Showing leaves the marker INVISIBLE, so it keeps its space until a count arrives. Hiding
     * uses GONE, which takes the tabs and the marker out of the layout entirely.
     */
    fun displayMyPatients(show: Boolean) {
        enableMyPatients = show
        if(show) {
            vMyPatients.visibility = View.VISIBLE
            vNotifications.visibility = View.VISIBLE
            ivNotification.visibility = View.VISIBLE
            tvNotificationMarker.visibility = View.INVISIBLE
        } else {
            vMyPatients.visibility = View.GONE
            vNotifications.visibility = View.GONE
            ivNotification.visibility = View.GONE
            tvNotificationMarker.visibility = View.GONE
        }
    }

    /**
     * Ignored while the patients section is hidden, so the marker never shows on a GONE
     * notifications tab. A null text is passed straight to the TextView.
     */
    fun displayUnreadNotificationMarker(text: String?) {
        if(!enableMyPatients) {
            return
        }
        tvNotificationMarker.visibility = View.VISIBLE
        tvNotificationMarker.text = text
    }

    fun hideUnreadNotificationMarker() {
        tvNotificationMarker.visibility = View.INVISIBLE
    }

    /**
     * lastItemSelected must capture the old value before currentItemSelected is overwritten, or
     * deselectLastItem would clear the new item instead. For example, going from HOME to
     * NOTIFICATION sets last to HOME, which resets the home icon and hides its selector, then sets
     * the notification icon to selected and shows its selector. Reselecting the current item
     * clears and redraws the same tab, so it ends up selected.
     */
    fun selectItem(navigationItem: NavigationItem) {
        lastItemSelected = currentItemSelected
        currentItemSelected = navigationItem
        deselectLastItem()

        currentItemSelected?.let { navigationItem ->
            when (navigationItem) {
                NavigationItem.HOME -> {
                    selectHomeItem()
                }
                NavigationItem.PATIENTS -> {
                    selectPatientsItem()
                }
                NavigationItem.REFER -> {
                    selectReferItem()
                }
                NavigationItem.NOTIFICATION -> {
                    selectNotificationsItem()
                }
                NavigationItem.SETTINGS -> {
                    selectSettingsItem()
                }
            }
        }
    }
}
