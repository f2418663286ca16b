package com.synelio.selfschedule.ui.mypatients

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.MainActivity
import com.synelio.selfschedule.ui.main.MainScreen.view
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Patients of the signed-in user, referred on the backend stand-in through the app's API; and the rows of a list
object Patients {

    /** A referral for a phone call: the patient starts awaiting scheduling. Returns its referral sfid. */
    fun referForCall(db: DataBase, firstName: String, lastName: String): String = runBlocking {
        // The token signIn saved for the signed-in user.
        val token = UserRepository(db.userDao(), db.loginDataDao()).getLoginToken()
        val result = RestClient.API_SERVICE.postPatientDataForCallAsync(
            token, firstName, lastName, "2125550100", "350 5th Avenue, New York, NY 10001", null, "10001",
            "350 5th Avenue", "New York", "New York", "NY", "", "", "", null,
        ).await()
        (result as Resource.Success).data.referral!!.sfid!!
    }

    /** A referral with the first free in-home slot: the patient starts with its assessment scheduled. */
    fun referInHome(db: DataBase, firstName: String, lastName: String) = runBlocking {
        val token = UserRepository(db.userDao(), db.loginDataDao()).getLoginToken()
        val slots = RestClient.API_SERVICE.getTimeSlotsAsync(token, "350 5th Avenue", "10001").await()
        // first() throws when the backend offers no slot for this address.
        val slot = (slots as Resource.Success).data.slots!!.first()
        // The cast makes a failed referral throw; a success is returned.
        RestClient.API_SERVICE.postPatientDataAsync(
            token, firstName, lastName, "2125550100", "350 5th Avenue, New York, NY 10001", null, "10001",
            "350 5th Avenue", "New York", "New York", "NY", slot.start, slot.end,
        ).await() as Resource.Success
    }

    /** The rows a list shows once the screen has been laid out. */
    fun RecyclerView.rows(): List<View> {
        // Lets main-thread work due within 100 ms run, such as list updates, before the rows are
        // laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Nothing lays the list out on its own here. Measuring and laying it out at 1080×4000
        // binds the rows that fit, and rows beyond 4000 px are not returned.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        // Only attached children are counted.
        return (0 until childCount).map { getChildAt(it) }
    }

    /** The names the current screen's list of patients shows. */
    fun MainActivity.names(): List<String> =
        view<RecyclerView>(R.id.rvPatients).rows().mapNotNull { it.findViewById<TextView>(R.id.tvName)?.text?.toString() }
}
