/*
 * Singleton that covers the current Activity's content area with a half-transparent white overlay
 * and a centered spinner, and later removes them. showLoadingScreen adds both views to the
 * android.R.id.content container and remembers that container and the toolbar's elevation.
 * hideLoadingScreen uses those saved values to undo the changes and then forgets the container, so
 * the two calls are meant to be paired.
 */
package com.synelio.selfschedule.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.synelio.selfschedule.R

@SuppressLint("StaticFieldLeak")
object FullScreenLoader {
    /**
     * Ids are generated once per process, so later calls find and remove exactly the views added
     * earlier.
     */
    private val overlayId = View.generateViewId()
    private val progressId = View.generateViewId()
    private var savedMainContainer: ViewGroup? = null
    /**
     * A value of -1 means no toolbar elevation is saved.
     */
    private var toolbarOriginalElevation: Float = -1f

    private fun getOverlayView(context: Context): View {

        return View(context, null, 0).apply {
            id = overlayId
            setBackgroundColor(Color.parseColor("#FFFFFF"))
            // An alpha of 128 out of 255 makes the white roughly half transparent.
            background.apply {
                alpha = 128
            }
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Being clickable lets the overlay take touches, so the views beneath cannot be tapped
            // while loading.
            isClickable = true
        }
    }

    private fun getProgressBar(context: Context): View {
        return ProgressBar(context, null, android.R.attr.progressBarStyleLarge).apply {
            id = progressId
            isIndeterminate = true
            visibility = View.VISIBLE
        }
    }

    private fun getRootView(context: Context): ViewGroup {
        // Throws for any non-Activity context, such as the application context, since only an
        // Activity has a window to attach to.
        if( context !is Activity) {
            throw Exception("Please check if your context is an Activity instance")
        }
        return context.window.decorView.findViewById(android.R.id.content)
    }

    /**
     * Does nothing to any views when no show is pending. The toolbar elevation is restored only if
     * one was saved.
     */
    fun hideLoadingScreen() {
        savedMainContainer?.apply {
            findViewById<View?>(overlayId)?.let {
                removeView(it)
            }
            findViewById<View?>(progressId)?.let {
                removeView(it) }

            findViewById<Toolbar?>(R.id.toolbar)?.let { toolbar ->
                if(toolbarOriginalElevation != -1f) {
                    ViewCompat.setElevation(toolbar, toolbarOriginalElevation)
                    toolbarOriginalElevation = -1f
                }
            }
        }

        savedMainContainer = null
    }

    fun showLoadingScreen(context: Context) {
        val rootView = getRootView(context)
        val isOverlayShown = (rootView.findViewById<View?>(overlayId) != null)
        val isProgressbarShown = (rootView.findViewById<View?>(progressId) != null)

        // A second call while either view is still attached returns early, so the views are never
        // stacked twice.
        if (isOverlayShown || isProgressbarShown) {
            return
        }

        savedMainContainer = rootView
        val barSize =
            context.resources.getDimension(R.dimen.progress_bar_size_fullpage).toInt()
        val layoutParams = FrameLayout.LayoutParams(barSize, barSize)
        layoutParams.gravity = Gravity.CENTER

        rootView.addView(getOverlayView(context))
        // Added after the overlay so the spinner draws above it, centered by the FrameLayout
        // gravity.
        rootView.addView(getProgressBar(context), layoutParams)

        ViewCompat.setElevation(rootView, 1000f)

        // Lift the toolbar above the overlay, remembering its elevation for restore
        rootView.findViewById<Toolbar?>(R.id.toolbar)?.let { toolbar ->
            toolbarOriginalElevation = ViewCompat.getElevation(toolbar)
            ViewCompat.setElevation(toolbar, 1005f)
        }
    }
}
