/*
 * Shows one patient's name, coloured sub-status and list of detail items, and offers a button that
 * phones the support number. The Patient travels in the arguments bundle built by newInstance;
 * loadObjects hands it to PatientDetailsViewModel, and loadContent observes the view model's
 * patient LiveData to fill the views. The host activity may implement OnLandscapeConfiguration,
 * which only the close button consults.
 */
package com.synelio.selfschedule.ui.mypatients.views

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.data.models.local.DetailItem
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.mypatients.adapters.DetailItemAdapter
import com.synelio.selfschedule.ui.mypatients.viewmodels.PatientDetailsViewModel
import com.tbruyelle.rxpermissions2.RxPermissions

class PatientDetailsFragment : Fragment() {

    /**
     * Created lazily on first use and scoped to this fragment, so it is retained across
     * configuration changes of this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(PatientDetailsViewModel::class.java)
    }

    /**
     * Holds the host activity only when it implements OnLandscapeConfiguration; otherwise it stays
     * null and the close button does nothing.
     */
    private var landscapeConfiguration: OnLandscapeConfiguration? = null

    companion object {

        private const val PATIENT = "PATIENT"

        /**
         * The patient is stored as a Parcelable in the arguments so the framework can restore it
         * when it recreates the fragment.
         */
        fun newInstance(patient: Patient): PatientDetailsFragment {
            val patientDetailsFragment = PatientDetailsFragment()
            val args = Bundle()
            args.putParcelable(PATIENT, patient)
            patientDetailsFragment.arguments = args
            return patientDetailsFragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLandscapeConfiguration) {
            landscapeConfiguration = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_patient_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadObjects()
        loadContent()
        setControls()
    }

    private fun displayPatientDetails(details: List<DetailItem>) {
        val adapter = DetailItemAdapter(details)
        val layoutManager = LinearLayoutManager(context)
        // The view exists here because this is only reached from the observer bound to
        // viewLifecycleOwner.
        view!!.findViewById<RecyclerView>(R.id.rvDetails).apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }

    }

    private fun displayStatus(item: Patient) {
        view!!.findViewById<TextView>(R.id.tvSubStatus).text = item.currentSubStatus?.name

        // An unparseable or missing colour string makes parseColor throw, so the text falls back
        // to colorPrimary; nameColor is null only when there is no context.
        val nameColor: Int? = try {
            Color.parseColor(item.currentSubStatus?.color)
        } catch (ex: Exception) {
            context?.color(R.color.colorPrimary)
        }

        nameColor?.let {
            view!!.findViewById<TextView>(R.id.tvSubStatus).setTextColor(it)
        }
    }

    private fun loadObjects() {
        val patient = arguments?.getParcelable<Patient>(PATIENT)
        viewModel.loadPatient(patient)
    }

    private fun setControls() {
        view!!.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            // In portrait this tap has no effect; only a landscape host is asked to go back.
            if (landscapeConfiguration?.isLandscape() == true) {
                landscapeConfiguration?.goBackDialogFragment()
            }
        }
        view!!.findViewById<Button>(R.id.btCall).setOnClickListener {
            // The number comes from resources and is the same for every patient.
            val phoneNumber = getString(R.string.info_support_phone_number)
            startBasicCall(phoneNumber)
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, which is what the suppressed lint check
     * flags.
     */
    @SuppressLint("CheckResult")
    private fun startBasicCall(number: String) {
        val uri = Uri.parse("tel:$number")
        val callIntent = Intent(Intent.ACTION_CALL, uri)
        // ACTION_CALL needs the CALL_PHONE runtime permission, so the call starts only once the
        // grant result arrives; a refusal shows a toast instead.
        RxPermissions(this).request(Manifest.permission.CALL_PHONE)
            .subscribe { granted ->
                if (granted) {
                    startActivity(callIntent)
                } else {
                    shortToast(getString(R.string.info_permission_required))
                }
            }
    }

    fun loadContent() {
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed; each emission
        // rebuilds the name, status and a new adapter, and a null patient leaves the views
        // unchanged.
        viewModel.patient.observe(viewLifecycleOwner, Observer { patient ->
            if (patient != null) {
                view!!.findViewById<TextView>(R.id.tvName).text = context?.getString(
                    R.string.placeholder_two_strings,
                    patient.firstName,
                    patient.lastName
                )
                displayStatus(patient)
                displayPatientDetails(patient.details)
            }
        })
    }

}
