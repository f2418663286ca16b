// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (com.github.tbruyelle:rxpermissions): not served.
// On real RxJava 2: request(...) emits whether every permission is granted, asking (through a headless
// child fragment) only for those not granted yet.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions private constructor(
    private val context: () -> Context,
    private val manager: () -> FragmentManager
) {
    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val context = context()
        // Permissions revoked by device policy are still requested here, whereas the real library
        // answers false for them at once without asking.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) Observable.just(true) else headlessFragment().ask(missing.toTypedArray())
    }

    private fun headlessFragment(): RxPermissionsFragment {
        val manager = manager()
        (manager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        return RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
