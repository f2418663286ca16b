/*
 * Shows the patients that belong to one status in a list that can be searched and filtered, either
 * as a full screen reached by navigation or inside a landscape dialog. The status name comes from
 * the fragment arguments and goes to a lazily built view model backed by the local database. The
 * view model publishes a patient list, and the fragment pushes it into the adapter. Search text
 * and filter-dialog results go back through the view model, while item clicks go out to the host
 * captured in onAttach. In onViewCreated, initPatientsView runs before loadContent, so the adapter
 * callbacks are in place when the first list arrives.
 */
package com.synelio.selfschedule.ui.mypatients.views

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnKeyboardListener
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.data.models.local.PatientFilter
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.tools.afterTextChanged
import com.synelio.selfschedule.tools.initKeyboardListener
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.mypatients.adapters.PatientAdapter
import com.synelio.selfschedule.ui.mypatients.viewmodels.StatusDetailsViewModel

class StatusDetailsFragment : Fragment(), PatientFiltersDialog.PatientFiltersListener {

    private var keyboardListener: OnKeyboardListener? = null
    private var landscapeConfiguration: OnLandscapeConfiguration? = null

    /**
     * The view model is lazy, so it is first built in loadContent after attach, when context is
     * normally set; if context is null, the factory receives a null database.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(context?.let { DataBase.getInstance(it) })
        ).get(StatusDetailsViewModel::class.java)
    }
    /**
     * navArgs reads this fragment's arguments bundle, so the statusName key written by newInstance
     * also feeds args.statusName.
     */
    private val args by navArgs<StatusDetailsFragmentArgs>()
    private val adapter = PatientAdapter()
    /**
     * It is bound to the main looper, so the delayed search updates run on the UI thread.
     */
    private val searchHandler = Handler(Looper.getMainLooper())

    companion object {

        private const val STATUS_NAME = "statusName"
        private const val IS_DIALOG = "IS_DIALOG"

        // isDialog only decides whether the close text or the back arrow is shown; it defaults to
        // false.
        fun newInstance(statusName: String, isDialog: Boolean = false) =
            StatusDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(STATUS_NAME, statusName)
                    putBoolean(IS_DIALOG, isDialog)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_status_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initContentView()
        initPatientsView()
        loadContent()
        setControls()
        // Keyboard changes are forwarded only while this fragment is visible, so a hidden instance
        // stays silent.
        initKeyboardListener(requireView().findViewById<LinearLayout>(R.id.llContainer)){ open ->
            if(isVisible){
                keyboardListener?.keyboardStateChanged(open)
            }
        }
    }

    private fun initContentView() {
        // A missing IS_DIALOG entry reads as false, giving the back-arrow layout used on the
        // navigation path.
        if (arguments?.getBoolean(IS_DIALOG) == true) {
            requireView().findViewById<TextView>(R.id.tvClose).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvClose).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        }
    }

    private fun initPatientsView() {
        adapter.onItemClick = { patient, position ->
            val isDialog = (landscapeConfiguration != null) && (landscapeConfiguration!!.isLandscape())
            if (isDialog) {
                landscapeConfiguration?.displayDialogFragment(
                    PatientDetailsFragment.newInstance(patient)
                )
            } else {
                findNavController()
                    .navigate(
                        StatusDetailsFragmentDirections
                            .actionGlobalPatientsDetailsActivity(
                                adapter.items.toTypedArray(),
                                position
                            )
                    )
            }
        }
        // The adapter reports whether the new list is empty, and that value toggles the not-found
        // label.
        adapter.onListChanged = { empty ->
            if (empty) {
                requireView().findViewById<TextView>(R.id.tvNotFound).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvNotFound).visibility = View.GONE
            }
        }
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvPatients).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvPatients).adapter = adapter
    }

    private fun loadContent() {
        // initData is called before observing, so the first emission is for this status.
        viewModel.initData(args.statusName)
        requireView().findViewById<Toolbar>(R.id.toolbar).title = args.statusName
        // Observing with viewLifecycleOwner stops adapter updates once the view is destroyed.
        viewModel.patients.observe(viewLifecycleOwner) {
            adapter.setCurrentList(it)
        }
    }

    private fun setControls() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            // Closing is delegated to the host; if the host does not implement
            // OnLandscapeConfiguration, the tap does nothing.
            landscapeConfiguration?.goBackDialogFragment()
        }
        requireView().findViewById<ImageView>(R.id.ivFilter).setOnClickListener {
            // The current filters, or an empty list if none are set yet, go to the dialog, and its
            // result returns through onFilersChanged.
            PatientFiltersDialog.show(
                childFragmentManager, viewModel.currentFilters.value ?: listOf()
            )

        }
        requireView().findViewById<EditText>(R.id.etSearch)
            .afterTextChanged { text ->
                updatePatientList(text)
            }
    }

    // Debounces search input: only the last text typed within 400 ms is applied
    private fun updatePatientList(text: String) {
        // A null token clears every pending post. For example, if "a" is typed and then "ab" 100
        // ms later, the first post is cancelled and only "ab" is searched 400 ms after the last
        // keystroke.
        searchHandler.removeCallbacksAndMessages(null)
        searchHandler.postDelayed({
            viewModel.updateSearch(text)
        }, 400)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnKeyboardListener) {
            this.keyboardListener = context
        }
        if (context is OnLandscapeConfiguration) {
            this.landscapeConfiguration = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Only the keyboard listener is cleared here; landscapeConfiguration keeps its reference.
        this.keyboardListener = null
    }

    override fun onFilersChanged(filters: List<PatientFilter>) {
        // Called by PatientFiltersDialog; the view model applies the new filters to the published
        // list.
        viewModel.setNewFilters(filters)
    }

}
