/*
 * Shows the patient categories held by the view model, plus a three-bar summary of referrals,
 * scheduled assessments and completed assessments. onAttach keeps the host if it implements
 * OnLandscapeConfiguration. onViewCreated then starts observing the categories and wires the
 * search control. Every emission of the category list rebuilds the list adapter and recounts the
 * summary. Tapping a category that has patients opens its details either as a dialog through the
 * host or by navigation, depending on the host's landscape flag.
 */
package com.synelio.selfschedule.ui.mypatients.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLandscapeConfiguration
import com.synelio.selfschedule.data.models.local.PatientCategory
import com.synelio.selfschedule.data.models.local.PatientStatus
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.home.adapters.PatientCategoryAdapter
import com.synelio.selfschedule.ui.mypatients.viewmodels.MyPatientsViewModel
import kotlinx.android.synthetic.main.fragment_my_patients.*
import java.text.NumberFormat

class MyPatientsFragment : Fragment() {

    /**
     * Built lazily on first access, which happens in onViewCreated, after onAttach. By then
     * context is set, so the factory gets a real database instance rather than null.
     */
    private val viewModel: MyPatientsViewModel by lazy {
        ViewModelProvider(
            this, ViewModelFactory(context?.let { DataBase.getInstance(it) })
        ).get(MyPatientsViewModel::class.java)
    }

    /**
     * Assigned only when the host implements the interface. While it is null, category details
     * always open through navigation, never as a dialog.
     */
    private var landscapeConfiguration: OnLandscapeConfiguration? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLandscapeConfiguration){
            landscapeConfiguration = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my_patients, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        setControls()
    }

    /**
     * Cargar información
     */
    private fun loadData(){
        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed. A null or empty list hides only the header and the list, and
        // displayHistory is not called, so the summary bars keep whatever values they had before.
        viewModel.categories.observe(viewLifecycleOwner, Observer {
             list ->
            if (list.isNullOrEmpty()){
                tvPatientsStatus?.visibility = View.GONE
                rvPatientStatus.visibility = View.GONE
            } else {
                tvPatientsStatus?.visibility = View.VISIBLE
                rvPatientStatus.visibility = View.VISIBLE
                displayPatientsStatus(list)
                displayHistory(list)
            }
        })
    }

    /**
     * Mostrar todos los estados de los pacientes registrados dentro del sistema
     */
    private fun displayPatientsStatus(statuses: List<PatientCategory>?) {
        // A new adapter is created on each emission. In the click callback, a category with null
        // or empty patients only shows a toast. Otherwise the status name is passed on, or an
        // empty string when the status or its name is null.
        val adapter = PatientCategoryAdapter(
            statuses ?: listOf(),
            PatientCategoryAdapter.ViewType.LIST
        ) { patientStatus ->
            if (patientStatus.patients.isNullOrEmpty()) {
                shortToast(getString(R.string.info_do_not_have_patients_in_status))
            } else {
                // Landscape here is decided by the host's isLandscape flag. The grid below is
                // chosen from the resources orientation instead, so the two checks can differ.
                if (landscapeConfiguration != null && landscapeConfiguration!!.isLandscape){
                    //Si le celular en landScape mostrar los detalles en un cuadro de dialogo
                    val fragmentDetails = StatusDetailsFragment
                        .newInstance(patientStatus.status?.name ?: "", true)
                    landscapeConfiguration?.displayDialogFragment(
                        fragmentDetails
                    )
                } else {
                    //Si le celular en portrait mostrar los detalles en otro fragment
                    val action = MyPatientsFragmentDirections.actionMyPatientsFragmentToStatusDetailsFragment(
                        patientStatus.status?.name ?: "")
                    findNavController().navigate(action)
                }
            }
        }
        //En orientación horizontal usar una cuadrícula de tres columnas
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            rvPatientStatus.layoutManager = GridLayoutManager(
                context,
                3,
                RecyclerView.VERTICAL,
                false
            )
        } else {
            rvPatientStatus.layoutManager = LinearLayoutManager(context)
        }
        //Establecer adapter
        rvPatientStatus.adapter = adapter
    }

    /**
     * Mostrar el historico de referidos
     */
    private fun displayHistory(statuses: List<PatientCategory>){
        // Floats are used because the counts go straight into the progress bars' max and progress
        // values.
        var totalReferrals = 0f
        var assessmentsScheduled = 0f
        var assessmentsCompleted = 0f
        // Each patient in each category adds one referral. Every history entry with the scheduled
        // status adds one, so a patient with two such entries counts twice. Completion counts at
        // most once per patient, if any entry has one of the three later statuses. For example, a
        // history of [scheduled, on service, discharged] gives 1 referral, 1 scheduled and 1
        // completed.
        statuses.forEach {
            status ->
            status.patients?.forEach {
                patient ->
                totalReferrals++
                var completed = false
                patient.history?.forEach {
                    when(it.statusName){
                        PatientStatus.Status.AssessmentsScheduled.value ->{
                            assessmentsScheduled++
                        }
                        PatientStatus.Status.NewPatientStatus.value,
                        PatientStatus.Status.PatientsOnService.value,
                        PatientStatus.Status.PatientsDischarged.value ->{
                            completed = true
                        }
                    }
                }
                if (completed) assessmentsCompleted++
            }
        }
        // The largest of the three counts becomes the shared max for all bars, so their lengths
        // are comparable. For example, counts of 10, 12 and 4 give 12.
        val mayorValue = if (totalReferrals >= assessmentsScheduled){
            totalReferrals
        } else {
            assessmentsScheduled
        }.let { mayor ->
            if (mayor >= assessmentsCompleted) mayor else assessmentsCompleted
        }
        // When every category has no patients, all counts and mayorValue are 0.
        displayHistoryData(
            mayorValue,
            totalReferrals,
            assessmentsScheduled,
            assessmentsCompleted
        )
    }

    /**
     * Mostrar en el cuadro de reporte los valores de cada uno de los datos proporcionados
     */
    private fun displayHistoryData(
        mayorValue: Float,
        totalReferrals: Float,
        assessmentsScheduled: Float,
        assessmentsCompleted: Float
    ){
        //Total de referidos
        requireView().findViewById<RoundCornerProgressBar>(R.id.pbReferralsSubmitted).max = mayorValue
        // getIntegerInstance formats the float as a whole number for the default locale.
        requireView().findViewById<RoundCornerProgressBar>(R.id.pbReferralsSubmitted).progress = totalReferrals
        requireView().findViewById<TextView>(R.id.tvReferralsSubmittedValue)
            .text = NumberFormat.getIntegerInstance().format(totalReferrals)
        // Below 7% of the shared max, the label turns black. For example, 0 of 12 is 0%. When
        // mayorValue is 0, 0*100/0 is NaN, the comparison is false, and the colour is left
        // unchanged.
        if ((totalReferrals * 100 / mayorValue) < 7){
            requireView().findViewById<TextView>(R.id.tvReferralsSubmittedValue).setTextColor(Color.BLACK)
        }

        //Evaluaciones agendadas
        requireView().findViewById<RoundCornerProgressBar>(R.id.pbAssessmentsScheduled).max = mayorValue
        requireView().findViewById<RoundCornerProgressBar>(R.id.pbAssessmentsScheduled).progress = assessmentsScheduled
        requireView().findViewById<TextView>(R.id.tvAssessmentsScheduledValue)
            .text = NumberFormat.getIntegerInstance().format(assessmentsScheduled)
        // Same 7% rule as for referrals, applied to scheduled assessments. For example, 1 of 20 is
        // 5%, so the label turns black.
        if ((assessmentsScheduled * 100 / mayorValue) < 7){
            requireView().findViewById<TextView>(R.id.tvAssessmentsScheduledValue).setTextColor(Color.BLACK)
        }

        //Evaluaciones completadas
        requireView().findViewById<RoundCornerProgressBar>(R.id.pbAssessmentsCompleted).max = mayorValue
        requireView().findViewById<RoundCornerProgressBar>(R.id.pbAssessmentsCompleted).progress = assessmentsCompleted
        requireView().findViewById<TextView>(R.id.tvAssessmentsCompletedValue)
            .text = NumberFormat.getIntegerInstance().format(assessmentsCompleted)
        // Same rule for completed assessments. For example, 2 of 25 is 8%, so the colour is left
        // unchanged.
        if ((assessmentsCompleted * 100 / mayorValue) < 7){
            requireView().findViewById<TextView>(R.id.tvAssessmentsCompletedValue).setTextColor(Color.BLACK)
        }
    }

    /**
     * Asignar controles
     */
    private fun setControls(){
        // getAllPatients is called synchronously on each click. A null or empty result shows a
        // toast instead of navigating to the search screen.
        tvSearch.setOnClickListener {
            viewModel.getAllPatients().let {
                if (it.isNullOrEmpty()){
                    shortToast(getString(R.string.info_do_not_have_patients))
                } else {
                    findNavController().navigate(R.id.action_myPatientsFragment_to_searchPatientFragment)
                }
            }
        }
    }
}
