/*
 * Shows the home screen: a welcome line, two horizontal carousels that group the user's patients
 * by status, a list of educational videos and buttons that navigate onward. In onViewCreated,
 * loadContent observes the user LiveData, and each user emission sets the greeting and then calls
 * loadPatientsStatuses. That call starts the patient load and observes the patient list, which is
 * filtered by status into PatientCategory items for the two carousel adapters. The host activity's
 * OnLoadingListener, captured in onAttach, shows a spinner while patients load and hides it on
 * success, error or pause.
 */
package com.synelio.selfschedule.ui.home.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientCategory
import com.synelio.selfschedule.data.models.local.PatientStatus
import com.synelio.selfschedule.data.models.local.Video
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.home.adapters.PatientCategoryAdapter
import com.synelio.selfschedule.ui.home.adapters.VideoAdapter
import com.synelio.selfschedule.ui.home.viewmodels.HomeViewModel
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : Fragment() {

    // Stays null unless the host context implements OnLoadingListener, so every call goes through
    // ?. and does nothing in that case.
    private var loadingListener: OnLoadingListener? = null

    // Lazy, so it is built on first use from the view observers, after onAttach. If context is
    // null at that point, db is null and is passed to ViewModelFactory as null.
    private val viewModel: HomeViewModel by lazy {
        val db = context?.run { DataBase.getInstance(this) }
        val factory = ViewModelFactory(db)
        ViewModelProvider(this, factory).get(HomeViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoadingListener) {
            this.loadingListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    // Hides the spinner even when no Success or Error has arrived, so it does not stay on screen
    // after the fragment leaves the foreground.
    override fun onPause() {
        super.onPause()
        this.loadingListener?.hideLoading()
    }

    // The synthetic view properties used by loadContent and setControls can only be resolved once
    // onCreateView has returned the inflated layout.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContent()
        setControls()
    }

    // A null list becomes an empty carousel. Tapping a category with no patients shows a toast
    // instead of navigating. Otherwise the status name is passed to the details screen, or an
    // empty string if the category has no status.
    private fun displayPatientsNotOnService(items: List<PatientCategory>?) {
        val adapter = PatientCategoryAdapter(items = items ?: listOf(), viewType = PatientCategoryAdapter.ViewType.CAROUSEL) { category ->
            if (category.patients.isNullOrEmpty()) {
                shortToast(getString(R.string.info_do_not_have_patients_in_status))
            } else {
                val statusName = category.status?.name ?: ""
                val action = HomeFragmentDirections.actionHomeFragmentToStatusDetailsFragment(statusName)
                findNavController().navigate(action)
            }
        }
        rvPatientsNotOnService.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvPatientsNotOnService.adapter = adapter
    }

    // Click handling matches displayPatientsNotOnService; only the target RecyclerView differs.
    private fun displayAssessmentCompleted(items: List<PatientCategory>?) {
        val adapter = PatientCategoryAdapter(items = items ?: listOf(), viewType = PatientCategoryAdapter.ViewType.CAROUSEL) { category ->
            if (category.patients.isNullOrEmpty()) {
                shortToast(getString(R.string.info_do_not_have_patients_in_status))
            } else {
                val statusName = category.status?.name ?: ""
                val action = HomeFragmentDirections.actionHomeFragmentToStatusDetailsFragment(statusName)
                findNavController().navigate(action)
            }
        }
        rvAssessmentCompleted.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvAssessmentCompleted.adapter = adapter
    }

    // Keeps patients whose current status name equals the AwaitingScheduling value. Patients with
    // a null currentStatus never match. For example, three patients of which one is awaiting
    // scheduling give a one-item list.
    private fun getAwaitingSchedulingPatients(response: List<Patient>): List<Patient>? {
        val patients = mutableListOf<Patient>()
        response.forEach {
            if (it.currentStatus?.name == PatientStatus.Status.AwaitingScheduling.value) {
                patients.add(it)
            }
        }
        // Returns null rather than an empty list when nothing matches. The callers turn that null
        // back into count 0 and an empty list.
        return if (patients.isNullOrEmpty()) null else patients
    }

    // Uses the same filtering and null-on-empty rule, matched against AssessmentsScheduled.
    private fun getAssessmentsScheduledPatients(response: List<Patient>): List<Patient>? {
        val patients = mutableListOf<Patient>()
        response.forEach {
            if (it.currentStatus?.name == PatientStatus.Status.AssessmentsScheduled.value) {
                patients.add(it)
            }
        }
        return if (patients.isNullOrEmpty()) null else patients
    }

    // Uses the same filtering rule, matched against PatientsOnService.
    private fun getPatientsOnServicePatients(response: List<Patient>): List<Patient>? {
        val patients = mutableListOf<Patient>()
        response.forEach {
            if (it.currentStatus?.name == PatientStatus.Status.PatientsOnService.value) {
                patients.add(it)
            }
        }
        return if (patients.isNullOrEmpty()) null else patients
    }

    // Uses the same filtering rule, matched against NewPatientStatus.
    private fun getNewPatientStatusPatients(response: List<Patient>): List<Patient>? {
        val patients = mutableListOf<Patient>()
        response.forEach {
            if (it.currentStatus?.name == PatientStatus.Status.NewPatientStatus.value) {
                patients.add(it)
            }
        }
        return if (patients.isNullOrEmpty()) null else patients
    }

    // A null response hides both the header and the list. Otherwise both sections are shown, even
    // if every count is zero.
    private fun loadAssessmentCompleted(response: List<Patient>?) {
        if (response == null) {
            tvAssessmentCompleted.visibility = View.GONE
            rvAssessmentCompleted.visibility = View.GONE
        } else {
            val newPatientStatusPatients = getNewPatientStatusPatients(response)
            val patientsOnServicePatients = getPatientsOnServicePatients(response)

            // List order sets the carousel order: new-patient first, then on-service. Both
            // categories are given the same colour.
            val items = listOf(
                PatientCategory(
                    status = PatientStatus(
                        name = PatientStatus.Status.NewPatientStatus.value,
                        color = "#8db9ca"
                    ),
                    count = newPatientStatusPatients?.size ?: 0,
                    patients = newPatientStatusPatients ?: listOf()
                ),
                PatientCategory(
                    status = PatientStatus(
                        name = PatientStatus.Status.PatientsOnService.value,
                        color = "#8db9ca"
                    ),
                    count = patientsOnServicePatients?.size ?: 0,
                    patients = patientsOnServicePatients ?: listOf()
                )
            )
            tvAssessmentCompleted.visibility = View.VISIBLE
            rvAssessmentCompleted.visibility = View.VISIBLE
            displayAssessmentCompleted(items)
        }
    }

    // Builds its two categories the same way as loadAssessmentCompleted. Here no colour is passed,
    // so PatientStatus uses whatever default it has.
    private fun loadPatientsNotOnService(response: List<Patient>?) {
        if (response == null) {
            tvPatientsNotOnService.visibility = View.GONE
            rvPatientsNotOnService.visibility = View.GONE
        } else {
            val awaitingSchedulingPatients = getAwaitingSchedulingPatients(response)
            val assessmentsScheduledPatients = getAssessmentsScheduledPatients(response)
            val items = listOf(
                PatientCategory(
                    status = PatientStatus(
                        name = PatientStatus.Status.AwaitingScheduling.value
                    ),
                    count = awaitingSchedulingPatients?.size ?: 0,
                    patients = awaitingSchedulingPatients ?: listOf()
                ),
                PatientCategory(
                    status = PatientStatus(
                        name = PatientStatus.Status.AssessmentsScheduled.value
                    ),
                    count = assessmentsScheduledPatients?.size ?: 0,
                    patients = assessmentsScheduledPatients ?: listOf()
                )
            )
            tvPatientsNotOnService.visibility = View.VISIBLE
            rvPatientsNotOnService.visibility = View.VISIBLE
            displayPatientsNotOnService(items)
        }
    }

    // The videos do not depend on user or patient data, so they are set up right away, while
    // patient loading waits for the user observer.
    private fun loadContent() {
        loadUserData()
        loadVideo()
    }

    // This observer only drives the loading indicator. The patient data itself arrives through
    // viewModel.patients.
    private fun loadPatientsStatuses() {
        viewModel.loadPatients().observe(viewLifecycleOwner, Observer { response ->
            if (response is Resource.Loading) {
                this.loadingListener?.showLoading()
            } else if (response is Resource.Success) {
                this.loadingListener?.hideLoading()
            } else if (response is Resource.Error) {
                this.loadingListener?.hideLoading()
            }
        })

        // Each emission rebuilds both carousels with new adapters from the same list.
        viewModel.patients.observe(viewLifecycleOwner, Observer {
            loadPatientsNotOnService(it)
            loadAssessmentCompleted(it)
        })
    }

    // Falls back to the plain greeting when the user is null or the first name is blank.
    private fun loadUserData() {
        viewModel.user.observe(viewLifecycleOwner, Observer { response ->
            if (response != null && !response.firstName.isNullOrBlank())
                tvWelcomeBack.text = getString(R.string.placeholder_welcome_back, response.firstName)
            else
                tvWelcomeBack.text = getString(R.string.label_welcome_back)

            // Patient loading is started from inside the user observer, so it runs only after a
            // user value has been delivered, and again on each later delivery.
            loadPatientsStatuses()
        })
    }

    // There are two fixed entries whose links come from string resources. Each entry's link is
    // passed on as the video id.
    private fun loadVideo() {
        val videos = listOf(
            Video(getString(R.string.learn_more_youtube_english), Video.Type.English),
            Video(getString(R.string.learn_more_youtube_spanish), Video.Type.Spanish)
        )
        val adapter = VideoAdapter(videos) { watchYoutubeVideo(it.link) }
        rvEducationalVideos.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvEducationalVideos.adapter = adapter
    }

    private fun setControls() {
        // Get Started and Refer Patient lead to the same global action. About uses a local action.
        tvAbout.setOnClickListener { findNavController().navigate(R.id.action_homeFragment_to_aboutFragment) }
        rlGetStarted.setOnClickListener { findNavController().navigate(R.id.action_global_patientNameFragment) }
        tvReferPatient.setOnClickListener { findNavController().navigate(R.id.action_global_patientNameFragment) }
    }

    // First tries the vnd.youtube scheme, which needs an app that handles it. If no activity
    // resolves it, the ActivityNotFoundException is caught and the same id is opened as a web
    // watch URL. A failure there is not caught.
    private fun watchYoutubeVideo(id: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
           startActivity(intent);
        } catch (e: ActivityNotFoundException) {
           startActivity(webIntent);
        }
    }
}
