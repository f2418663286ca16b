/*
 * Shows the user's notification preferences as a column of switches, loads them from the view
 * model and saves edits back. onViewCreated registers an observer on the load request, then wires
 * the switches; loading state goes to the host activity only if it implements OnLoadingListener.
 * One "all status changes" switch both drives and mirrors eight status switches, while the daily
 * email and milestone switches stand outside that group. Save reads every switch into a
 * NotificationPreferences and sends it only when the view model reports it differs from what it
 * already holds.
 */
package com.synelio.selfschedule.ui.settings.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.models.local.NotificationPreferences
import com.synelio.selfschedule.data.models.remote.ResponseNotificationPreferences
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.settings.viewmodels.ManageNotificationsViewModel

class ManageNotificationsFragment : Fragment() {

    /**
     * Stays null unless the host context implements OnLoadingListener, so every showLoading or
     * hideLoading call is skipped through the safe call.
     */
    private var loadingListener: OnLoadingListener? = null

    /**
     * Built on first access, which is loadContent in onViewCreated, when a context is attached; if
     * context were null the factory would get a null database. ViewModelProvider scoped to this
     * fragment hands back the same instance while the fragment's store lives.
     */
    private val viewModel: ManageNotificationsViewModel by lazy {
        val dataBase = context?.let { DataBase.getInstance(it) }
        ViewModelProvider(this, ViewModelFactory(dataBase))
            .get(ManageNotificationsViewModel::class.java)
    }

    /**
     * The host is checked once here; a host that does not implement the interface simply gets no
     * loading callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoadingListener) {
            loadingListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_manage_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The load observer is registered before setControls attaches the switch listeners, both
        // within this one call.
        loadContent()
        setControls()
    }

    /**
     * A null response leaves the switches as inflated. Nullable flags are compared with == true,
     * so null counts as unchecked. If the listeners from setControls are already attached, setting
     * sAllStatusChanges pushes its value onto all eight status switches; because the status
     * switches are set after it, their own values win and each one resyncs the all switch.
     */
    private fun displayContent(response: NotificationPreferences?) {
        response?.let {
            requireView().findViewById<Switch>(R.id.sDailyEmail).isChecked =
                it.dailyEmailSummary == true
            requireView().findViewById<Switch>(R.id.sAllStatusChanges).isChecked =
                it.isAllStatusSelected()
            requireView().findViewById<Switch>(R.id.sCannotConnect).isChecked =
                it.cannotContactPatient == true
            requireView().findViewById<Switch>(R.id.sDeclinedScheduling).isChecked =
                it.declinedAtScheduling == true
            requireView().findViewById<Switch>(R.id.sDeclinedAssessment).isChecked =
                it.declinedAtAssessment == true
            requireView().findViewById<Switch>(R.id.sDeclinedOnboarding).isChecked =
                it.declinedDuringOnboarding == true
            requireView().findViewById<Switch>(R.id.sAssessmentCompleted).isChecked =
                it.assessmentComplete == true
            requireView().findViewById<Switch>(R.id.sPreparingOrder).isChecked =
                it.preparingOrder == true
            requireView().findViewById<Switch>(R.id.sOnboardingIssue).isChecked =
                it.onboardingIssue == true
            requireView().findViewById<Switch>(R.id.sFirstOrder).isChecked =
                it.firstOrderSent == true
            requireView().findViewById<Switch>(R.id.sMilestone).isChecked =
                it.milestoneNotifications == true
        }
    }

    /**
     * Arguments are positional and must follow the NotificationPreferences constructor order. The
     * all switch is not passed because it is derived from the eight status switches.
     */
    private fun getCurrentPreferences(): NotificationPreferences {
        return NotificationPreferences(
            requireView().findViewById<Switch>(R.id.sDailyEmail).isChecked,
            requireView().findViewById<Switch>(R.id.sCannotConnect).isChecked,
            requireView().findViewById<Switch>(R.id.sDeclinedScheduling).isChecked,
            requireView().findViewById<Switch>(R.id.sDeclinedAssessment).isChecked,
            requireView().findViewById<Switch>(R.id.sDeclinedOnboarding).isChecked,
            requireView().findViewById<Switch>(R.id.sAssessmentCompleted).isChecked,
            requireView().findViewById<Switch>(R.id.sPreparingOrder).isChecked,
            requireView().findViewById<Switch>(R.id.sOnboardingIssue).isChecked,
            requireView().findViewById<Switch>(R.id.sFirstOrder).isChecked,
            requireView().findViewById<Switch>(R.id.sMilestone).isChecked
        )
    }

    /**
     * True only when all eight status switches are on; daily email and milestone are ignored. The
     * && chain stops at the first unchecked switch.
     */
    private fun isAllStatusChangesSelected(): Boolean {
        return requireView().findViewById<Switch>(R.id.sCannotConnect).isChecked
                && requireView().findViewById<Switch>(R.id.sDeclinedScheduling).isChecked
                && requireView().findViewById<Switch>(R.id.sDeclinedAssessment).isChecked
                && requireView().findViewById<Switch>(R.id.sDeclinedOnboarding).isChecked
                && requireView().findViewById<Switch>(R.id.sAssessmentCompleted).isChecked
                && requireView().findViewById<Switch>(R.id.sPreparingOrder).isChecked
                && requireView().findViewById<Switch>(R.id.sOnboardingIssue).isChecked
                && requireView().findViewById<Switch>(R.id.sFirstOrder).isChecked
    }

    /**
     * Loading shows the indicator, Error hides it and toasts the message, Success hides it and
     * fills the switches.
     */
    private fun loadContent() {
        viewModel.loadNotificationPrefs().observe(
            this,
            {
                when (it) {
                    is Resource.Loading -> {
                        loadingListener?.showLoading()
                    }
                    is Resource.Error -> {
                        loadingListener?.hideLoading()
                        shortToast(it.error)
                    }
                    is Resource.Success -> {
                        loadingListener?.hideLoading()
                        displayContent(it.data)
                    }
                }
            })
    }

    private fun setControls() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().popBackStack()
        }

        // Example: turning the all switch on sets sCannotConnect first, whose listener recomputes
        // the all switch as false because seven are still off and silently turns it back off;
        // after sFirstOrder is set, all eight are on and the all switch is set back on.
        val allStatusChangeListener: (View, Boolean) -> Unit = { _, isChecked ->
            requireView().findViewById<Switch>(R.id.sCannotConnect).isChecked = isChecked
            requireView().findViewById<Switch>(R.id.sDeclinedScheduling).isChecked = isChecked
            requireView().findViewById<Switch>(R.id.sDeclinedAssessment).isChecked = isChecked
            requireView().findViewById<Switch>(R.id.sDeclinedOnboarding).isChecked = isChecked
            requireView().findViewById<Switch>(R.id.sAssessmentCompleted).isChecked = isChecked
            requireView().findViewById<Switch>(R.id.sPreparingOrder).isChecked = isChecked
            requireView().findViewById<Switch>(R.id.sOnboardingIssue).isChecked = isChecked
            requireView().findViewById<Switch>(R.id.sFirstOrder).isChecked = isChecked
        }
        // Wrapped in a lambda so statusChangeListener can reattach the same behaviour after
        // detaching it.
        requireView().findViewById<Switch>(R.id.sAllStatusChanges).setOnCheckedChangeListener { view, isChecked ->
            allStatusChangeListener(view, isChecked)
        }

        // Detach the "all" listener while syncing it, so it does not overwrite every status switch
        val statusChangeListener: (View, Boolean) -> Unit = { _, _ ->
            requireView().findViewById<Switch>(R.id.sAllStatusChanges).setOnCheckedChangeListener(null)
            requireView().findViewById<Switch>(R.id.sAllStatusChanges).isChecked = isAllStatusChangesSelected()
            requireView().findViewById<Switch>(R.id.sAllStatusChanges).setOnCheckedChangeListener { view, isChecked ->
                allStatusChangeListener(view, isChecked)
            }
        }
        // Each of the eight status switches shares one listener; daily email and milestone get
        // none, so they never affect the all switch.
        requireView().findViewById<Switch>(R.id.sCannotConnect).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }
        requireView().findViewById<Switch>(R.id.sDeclinedScheduling).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }
        requireView().findViewById<Switch>(R.id.sDeclinedAssessment).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }
        requireView().findViewById<Switch>(R.id.sDeclinedOnboarding).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }
        requireView().findViewById<Switch>(R.id.sAssessmentCompleted).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }
        requireView().findViewById<Switch>(R.id.sPreparingOrder).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }
        requireView().findViewById<Switch>(R.id.sOnboardingIssue).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }
        requireView().findViewById<Switch>(R.id.sFirstOrder).setOnCheckedChangeListener { view, isChecked ->
            statusChangeListener(view, isChecked)
        }

        // The snapshot is taken from the switches at click time, not from the loaded data.
        requireView().findViewById<Button>(R.id.btSave).setOnClickListener {
            val currentPreferences = getCurrentPreferences()
            // When the view model reports no change, only a toast is shown and no save request is
            // made.
            if (viewModel.isSamePrefs(currentPreferences)) {
                shortToast("You do not have any updates.")
                return@setOnClickListener
            } else {
                updateNotificationPreferences(currentPreferences)
            }
        }
    }

    /**
     * Each call starts a new observation of the LiveData returned by the view model; the fragment
     * itself is the lifecycle owner.
     */
    private fun updateNotificationPreferences(currentPreferences: NotificationPreferences) {
        viewModel.saveNotificationPrefs(currentPreferences).observe(
            this,
            {
                when (it) {
                    is Resource.Loading -> {
                        loadingListener?.showLoading()
                    }
                    is Resource.Error -> {
                        loadingListener?.hideLoading()
                        shortToast(it.error)
                    }
                    is Resource.Success -> {
                        loadingListener?.hideLoading()
                        // A Success resource only means a response arrived; its success flag
                        // decides between the success and the generic error message.
                        if (it.data.success)
                            shortToast(getString(R.string.info_successful))
                        else
                            shortToast(getString(R.string.info_something_went_wrong))
                    }
                }
            }
        )
    }
}
