/*
 * Base activity that fixes every subclass to portrait on phones and landscape on tablets. It
 * decides once in onCreate from the physical screen diagonal.
 */
package com.synelio.selfschedule.ui.common

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.sqrt

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    @SuppressLint("SourceLockedOrientationActivity")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting requestedOrientation can recreate the activity when the current orientation
        // differs.
        setScreenOrientation()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setScreenOrientation(){

        this.requestedOrientation = if (!isTablet()){
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }else{
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @Suppress("DEPRECATION")
    private fun isTablet(): Boolean {
        val dm: DisplayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Pixels divided by dpi gives inches. For example, 1080x1920 px at 420 dpi is about 2.57
        // by 4.57 inches, a 5.2-inch diagonal, so the activity is locked to portrait.
        val heightInches: Float = dm.heightPixels / dm.ydpi
        val widthInches: Float = dm.widthPixels / dm.xdpi
        val diagonalInches = sqrt((widthInches * widthInches + heightInches * heightInches).toDouble())
        // A diagonal of exactly 7 inches already counts as a tablet. Because the diagonal is the
        // same in either orientation, the result does not flip after rotation.
        return diagonalInches >= 7 // consider 7 inches as tablet
    }
}
