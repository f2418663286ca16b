/*
 * Lets the app's Firebase messaging code notify the screen that registered last. register keeps
 * one static receiver wrapping the given callback and listens for an action built from this
 * class's canonical name. sendEvent broadcasts an intent with that action, and onReceive runs the
 * stored callback. register must run before sendEvent, or the broadcast finds no listener.
 */
package com.synelio.selfschedule.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Receiver for the Android broadcasts in the app
 */
class FirebaseEventReceiver(private val doAction: (() -> Unit)) : BroadcastReceiver() {
    companion object {
        private val action = FirebaseEventReceiver::class.java.canonicalName
        private var instance: FirebaseEventReceiver? = null

        fun register(context: Context, doAction: (() -> Unit)) {
            // One receiver, calling the latest screen's action
            instance?.let { runCatching { context.unregisterReceiver(it) } }
            instance = FirebaseEventReceiver(doAction)

            // Add an intent filter with an action
            val filter = IntentFilter()

            filter.addAction(action)

            // Register the receiver through its context
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_NOT_EXPORTED, available from API 33, stops broadcasts from other apps
                // from reaching this receiver.
                context.registerReceiver(instance!!, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(instance!!, filter)
            }
        }

        fun sendEvent(context: Context) {
            val broadcastIntent = Intent()
            broadcastIntent.action = action

            context.sendBroadcast(broadcastIntent)
        }

        fun unregister(context: Context) {
            // instance is not cleared here, so the next register unregisters it again, which is
            // why that call is wrapped in runCatching.
            if (instance != null) {
                context.unregisterReceiver(instance!!)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        doAction()
    }
}
