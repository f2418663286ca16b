/*
 * A patient search screen: a search bar slides up, takes focus and opens the keyboard, and the
 * results list is wired to the view model's filtered patients. Typed text is held back 500 ms
 * after the last change before it reaches the view model. The filtered list then flows back
 * through the observer into the adapter. Tapping a result opens a details dialog through the host
 * when it reports landscape, and otherwise navigates with the whole result list. onViewCreated
 * runs its steps in a fixed order: the animation, then the views and adapter callbacks, then the
 * observer, then the input handlers.
 */
package com.synelio.selfschedule.ui.mypatients.views

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.data.models.local.PatientCategory
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.tools.afterTextChanged
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.mypatients.adapters.StatusDetailsAdapter
import com.synelio.selfschedule.ui.mypatients.viewmodels.SearchPatientViewModel

class SearchPatientFragment : Fragment() {

    /**
     * Set only when the host activity implements the callback. While it is null, the landscape
     * check fails and taps always take the navigation branch.
     */
    private var landscapeConfiguration: OnLandscapeConfiguration? = null
    /**
     * Built on first use in loadContent, when the fragment is already attached and has a context
     * for the database.
     */
    private val viewModel: SearchPatientViewModel by lazy {
        val viewModelFactory = ViewModelFactory(context?.let { DataBase.getInstance(it) })
        ViewModelProvider(this, viewModelFactory).get(SearchPatientViewModel::class.java)
    }
    private val adapter by lazy {
        StatusDetailsAdapter()
    }

    /**
     * Bound to the main looper, so delayed searches run on the UI thread. It holds the single
     * pending search.
     */
    private val searchHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_patient, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        slideUpSearchView()
        initViews()
        loadContent()
        setControls()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLandscapeConfiguration) {
            landscapeConfiguration = context
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun initPatientsView() {
        adapter.onPatientClick = {
            hideKeyboard()
            if (landscapeConfiguration?.isLandscape() == true) {
                // it is the tapped position, used to index the adapter's current list.
                landscapeConfiguration?.displayDialogFragment(PatientDetailsFragment.newInstance(adapter.currentList[it]))
            } else {
                // Passes the full current result list together with the tapped position, not just
                // the one patient.
                val action = StatusDetailsFragmentDirections.actionGlobalPatientsDetailsActivity(adapter.currentList.toTypedArray(),it)
                findNavController().navigate(action)
            }
        }

        // The not-found text shows only when the adapter's flag is true and the query is not
        // blank. An empty search box therefore never shows it.
        adapter.onListChanged = {
            if (it && !requireView().findViewById<EditText>(R.id.etSearch).text.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tvNotFound).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvNotFound).visibility = View.GONE
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvPatients).apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(this@SearchPatientFragment.context)
            adapter = this@SearchPatientFragment.adapter
        }
    }

    private fun initViews() {
        requireView().findViewById<EditText>(R.id.etSearch).requestFocus()
        // Focus is requested first, so the forced keyboard types into the search field.
        openKeyboard()
        initPatientsView()
    }

    private fun loadContent() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.filteredPatients.observe(viewLifecycleOwner, object : Observer<List<PatientCategory>> {
            override fun onChanged(patients: List<PatientCategory>) {
                adapter.updateCurrentList(patients)
            }
        })
    }

    private fun openKeyboard() {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun setControls() {
        requireView().findViewById<TextView>(R.id.tvCancel). setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The keyboard is hidden before popping, so it does not stay open over the
                // previous screen.
                hideKeyboard()
                findNavController().popBackStack()
            }
        })

        requireView().findViewById<EditText>(R.id.etSearch).afterTextChanged {
            // Clearing every pending post debounces input. For example, typing "a" and then "b"
            // within 500 ms cancels the "a" search, so only "ab" is filtered, 500 ms after the
            // last keystroke.
            searchHandler.removeCallbacksAndMessages(null)
            searchHandler.postDelayed({
                viewModel.updateFilter(it)
            }, 500)
        }
    }

    private fun slideUpSearchView() {
        requireView().findViewById<LinearLayout>(R.id.llSearchContainer).visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0f,
            0f,  // fromXDelta, toXDelta
            (requireView().findViewById<LinearLayout>(R.id.llSearchContainer).height + 150).toFloat(),  // fromYDelta

            0f) // toYDelta

        animate.duration = 500
        requireView().findViewById<LinearLayout>(R.id.llSearchContainer).startAnimation(animate)
    }
}
