/*
 * Shows the user's notifications in a list and, when a patient-type notification is tapped, opens
 * that patient's details. The host activity can supply three optional callbacks through onAttach:
 * a loading indicator, a landscape check and a read-notifications hook. Any callback the host does
 * not implement stays null and is skipped. After the view is created, loadContent observes the
 * view model's notification stream, and each Success result builds a new adapter. A tap on an item
 * starts a second observed request for the patient, which either shows a dialog or navigates to
 * the details screen. Both the "mark all read" tap and every onPause ask the view model to mark
 * all notifications read.
 */
package com.synelio.selfschedule.ui.notifications

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.contracts.OnReadNotifications
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.mypatients.views.PatientDetailsFragment
import kotlinx.android.synthetic.main.fragment_notifications.view.*

class NotificationsFragment : Fragment() {

    // Set only in onAttach, and only if the host implements the interface; otherwise it stays null
    // and the loading calls do nothing.
    private var loadingListener: OnLoadingListener? = null
    private var landscapeConfiguration: OnLandscapeConfiguration? = null
    private var readNotificationsListener: OnReadNotifications? = null

    // Created on first use, which is loadContent during onViewCreated, so the fragment is attached
    // by then; if context were null the factory would get a null database.
    private val viewModel: NotificationViewModel by lazy {
        val factory = ViewModelFactory(context?.let { DataBase.getInstance(it) })
        ViewModelProvider(this, factory).get(NotificationViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadContent()
        setControls()
    }

    private fun displayNotifications(notifications: List<Notification>) {
        // The click lambda reacts only to notifications whose type string equals the Patient enum
        // name; clicks on any other type are ignored.
        val adapter = NotificationAdapter(notifications) {
            if (it.type == Notification.Type.Patient.name) {
                val patientGuid = it.patientGuid
                // A patient notification without a guid cannot be opened, so a toast appears
                // instead of a lookup.
                if (patientGuid == null) {
                    shortToast(getString(R.string.info_something_went_wrong))
                    return@NotificationAdapter
                } else displayPatientDetails(patientGuid)
            }
        }

        // Each Success emission builds a new layout manager and adapter, replacing the list shown
        // before.
        val layoutManager = LinearLayoutManager(context)
        requireView().rvNotifications.layoutManager = layoutManager
        requireView().rvNotifications.adapter = adapter

    }

    private fun displayPatientDetails(guid: String) {
        // Every tap adds a new observer, bound to the view lifecycle, so it is removed when the
        // view is destroyed.
        viewModel.getPatientByGuid(guid).observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Loading -> {
                    loadingListener?.showLoading()
                }
                is Resource.Success -> {
                    loadingListener?.hideLoading()

                    // A null landscapeConfiguration makes this comparison false, so a host that
                    // does not implement it always takes the navigation path.
                    if (landscapeConfiguration?.isLandscape() == true) {
                        landscapeConfiguration?.displayDialogFragment(
                            PatientDetailsFragment.newInstance(
                                it.data
                            )
                        )
                    } else {
                        // The details screen receives a one-element array and index 0, so it opens
                        // on just this patient.
                        val action =
                            NotificationsFragmentDirections.actionGlobalPatientsDetailsActivity(
                                arrayOf(it.data),
                                0
                            )
                        findNavController().navigate(action)
                    }
                }
                is Resource.Error -> {
                    loadingListener?.hideLoading()
                    it.handleError(context)
                }
            }
        })
    }


    private fun loadContent() {
        viewModel.loadNotifications().observe(viewLifecycleOwner,
            Observer {
                // Only Loading shows the indicator; both Error and Success hide it before acting.
                if (it is Resource.Loading) {
                    loadingListener?.showLoading()
                } else if (it is Resource.Error) {
                    loadingListener?.hideLoading()
                    it.handleError(context)
                } else if (it is Resource.Success) {
                    loadingListener?.hideLoading()
                    displayNotifications(it.data)
                }
            })
    }

    private fun setControls() {
        requireView().tvMarkAllRead.setOnClickListener {
            viewModel.readAllNotifications()
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs whenever the fragment leaves the foreground, so opening the list counts as reading
        // every notification.
        viewModel.readAllNotifications()
    }

    override fun onResume() {
        super.onResume()
        // Notifies the host on each resume.
        readNotificationsListener?.notificationsReaded()
    }

    /*
     * Fragment lifecycle
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host may implement any subset of these interfaces; each one is checked separately.
        if (context is OnReadNotifications) {
            readNotificationsListener = context
        }
        if (context is OnLoadingListener) {
            loadingListener = context
        }
        if (context is OnLandscapeConfiguration) {
            landscapeConfiguration = context
        }
    }
}
