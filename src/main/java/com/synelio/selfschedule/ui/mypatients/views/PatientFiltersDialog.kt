/*
 * Dialog that lists patient filter options and reports every change to a listener. show()
 * dismisses any instance already under the same tag, then passes the options as a Parcelable list
 * in the arguments. onAttach resolves the listener from the host activity or the parent fragment,
 * and loadContent feeds the arguments to PatientFilterAdapter, whose callback forwards the changed
 * list to that listener.
 */
package com.synelio.selfschedule.ui.mypatients.views

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.PatientFilter
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.ui.mypatients.adapters.PatientFilterAdapter

class PatientFiltersDialog : DialogFragment() {

    /**
     * Assigned in onAttach, which throws instead of leaving it null.
     */
    private var listener: PatientFiltersListener? = null

    interface PatientFiltersListener {
        fun onFilersChanged(filters: List<PatientFilter>)
    }

    companion object {

        private val TAG = PatientFiltersDialog::class.qualifiedName

        private const val SUB_STATUSES = "SUB_STATUSES"

        fun show(fragmentManager: FragmentManager, subStatuses: List<PatientFilter>) {
            (fragmentManager.findFragmentByTag(TAG) as? PatientFiltersDialog)?.dismiss()

            val dialog = PatientFiltersDialog()
            val args = Bundle()
            // putParcelableArrayList requires an ArrayList, so the incoming list is copied into
            // one.
            args.putParcelableArrayList(
                SUB_STATUSES,
                ArrayList<PatientFilter>().apply { addAll(subStatuses) }
            )
            dialog.arguments = args
            dialog.show(fragmentManager, TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is checked first, so if both the activity and the parent fragment implement
        // the interface, the activity receives the callbacks.
        val listener: PatientFiltersListener = when {
            context is PatientFiltersListener -> context
            parentFragment is PatientFiltersListener -> parentFragment as PatientFiltersListener
            else -> throw RuntimeException("$context must implement PatientFiltersListener")
        }

        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back press or a touch outside closes the dialog; only changes the adapter already
        // reported reach the listener.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_patient_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogBackground()
        loadContent()
    }

    private fun setDialogBackground() {
        // A transparent window background lets the layout's own shape show; without a context a
        // null drawable is passed.
        dialog?.window?.setBackgroundDrawable(context?.color(R.color.transparent)?.let { ColorDrawable(it) })
    }

    private fun loadContent() {
        val filters = arguments?.getParcelableArrayList<PatientFilter>(SUB_STATUSES)
        // Missing arguments give an empty list, so the dialog shows no rows.
        val adapter = PatientFilterAdapter(filters ?: ArrayList()) {
            listener?.onFilersChanged(it)
        }
        view!!.findViewById<RecyclerView>(R.id.rvFilters).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

}
