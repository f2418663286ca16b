package com.synelio.selfschedule.viewmodels

import android.os.Looper
import androidx.lifecycle.LiveData
import com.synelio.selfschedule.data.sources.remote.config.Resource
import org.robolectric.Shadows.shadowOf

// Runs the main looper until [done] holds (or 10 s pass)
fun runMainLooperUntil(done: () -> Boolean) {
    // The 10 s cap stops the loop when a value never comes. The caller then fails.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

// The first value of a view model's answer that is not Loading
fun <T> LiveData<Resource<T>>.result(): Resource<T> {
    var last: Resource<T>? = null
    // observeForever keeps the LiveData active, so it delivers values. The observer is never
    // removed.
    observeForever { last = it }
    runMainLooperUntil { last != null && last !is Resource.Loading }
    // Throws if no value arrived within 10 s. It can still be Loading if nothing else came.
    return last!!
}

// The value once [done] holds for it
fun <T> LiveData<T>.valueWhen(done: (T?) -> Boolean): T? {
    observeForever { }
    runMainLooperUntil { done(value) }
    return value
}
