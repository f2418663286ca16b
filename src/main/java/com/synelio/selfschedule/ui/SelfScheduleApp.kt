/*
 * Application subclass that keeps the login token in the private "SELF-APP" preferences and holds
 * the current PatientInfo in memory. On startup it enables Crashlytics collection and applies the
 * stored theme. The theme is saved as a label string and compared against the label resources.
 */
package com.synelio.selfschedule.ui

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.PatientInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SelfScheduleApp : Application() {

    /**
     * Every read and write goes straight to shared preferences with no caching. Setting null
     * removes the key, and apply() returns before the disk write completes.
     */
    var loginToken : String?
        get() = getSharedPreferences("SELF-APP", Context.MODE_PRIVATE)
            .getString("loginToken", null)
        set(value){
            val editor = getSharedPreferences("SELF-APP", Context.MODE_PRIVATE).edit()
            editor.putString("loginToken", value)
            editor.apply()
        }

    /**
     * Not persisted, so it is lost whenever the process dies.
     */
    var patientInfo: PatientInfo? = null

    private fun setAppTheme(){
        val currentAppTheme = getSharedPreferences("SELF-APP", Context.MODE_PRIVATE)
            .getString("CURRENT_APP_THEME", getString(R.string.label_system))
            ?: getString(R.string.label_system)

        // A stored value matching none of the three labels changes nothing, and the default night
        // mode stays.
        when (currentAppTheme) {
            getString(R.string.label_light) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            getString(R.string.label_dark) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            getString(R.string.label_system) -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
    }

    private fun setCrashlytics(){
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    public override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Must run here, before classes outside the primary dex are loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        setCrashlytics()
        // Runs before any activity exists, so the first screen already opens in the chosen night
        // mode.
        setAppTheme()
    }
}
