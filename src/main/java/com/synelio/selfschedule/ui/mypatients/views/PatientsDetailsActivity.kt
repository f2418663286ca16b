/*
 * Shows the patients passed in the navigation args as horizontal pages, one per screen, starting
 * at the given position. The adapter gets two callbacks: one closes the screen, and the other
 * calls the support number after asking for the CALL_PHONE permission.
 */
package com.synelio.selfschedule.ui.mypatients.views

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.navigation.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.BaseActivity
import com.synelio.selfschedule.ui.mypatients.adapters.PatientDetailsAdapter
import com.tbruyelle.rxpermissions2.RxPermissions

class PatientsDetailsActivity : BaseActivity() {

    private val args by navArgs<PatientsDetailsActivityArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patients_details)

        val adapter = PatientDetailsAdapter(args.patients.toList(), { finish() }) {
            startBasicCall(getString(R.string.info_support_phone_number))
        }
        findViewById<RecyclerView>(R.id.rvPatients).apply {
            layoutManager = LinearLayoutManager(this@PatientsDetailsActivity, RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
            // Snaps each fling to a single item, so the list behaves like a pager.
            PagerSnapHelper().attachToRecyclerView(this)
            scrollToPosition(args.currentPosition)
        }
    }

    @SuppressLint("CheckResult")
    private fun startBasicCall(number: String) {
        val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
        // The result arrives asynchronously. If the permission is granted, the call starts; if it
        // is denied, only a toast is shown and no call is placed.
        RxPermissions(this).request(Manifest.permission.CALL_PHONE)
            .subscribe { granted ->
                if (granted) {
                    startActivity(callIntent)
                } else {
                    shortToast(getString(R.string.info_permission_required))
                }
            }
    }
}
