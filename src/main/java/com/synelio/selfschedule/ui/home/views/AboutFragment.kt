/*
 * Shows an about screen with a horizontal list of two educational videos, a website link, a
 * message that can be shown or hidden, and a form that sends a subject and message through the
 * view model. onAttach keeps the host as a loading listener when it implements OnLoadingListener,
 * and onViewCreated builds the video list and wires every click handler. A send observes the view
 * model's result: Loading, Error and Success states drive the host's loading indicator and the
 * toasts. The show/hide icon swaps its own click listener on each tap, so it alternates between
 * the two handlers.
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
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.contracts.OnLoadingListener
import com.synelio.selfschedule.data.models.local.Video
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.tools.shortToast
import com.synelio.selfschedule.ui.common.ViewModelFactory
import com.synelio.selfschedule.ui.home.adapters.VideoAdapter
import com.synelio.selfschedule.ui.home.viewmodels.AboutViewModel

class AboutFragment : Fragment() {

    companion object {
        /**
         * The value already starts with a scheme, so openWebSiteLink passes it through unchanged.
         */
        private const val websiteLink = "https://www.pharmacy-site.example/about/"
    }

    /**
     * Stays null when the host does not implement OnLoadingListener, in which case every
     * showLoading and hideLoading call is skipped by the safe calls.
     */
    private var loadingListener: OnLoadingListener? = null

    /**
     * Built on first use, which is the first send, and scoped to this fragment. If context is null
     * at that moment, the factory receives a null dao.
     */
    private val viewModel: AboutViewModel by lazy {
        val dao = context?.let { DataBase.getInstance(it) }
        val factory = ViewModelFactory(dao)
        ViewModelProvider(this, factory)[AboutViewModel::class.java]
    }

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
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onPause() {
        // Clears any indicator started by a pending send, so it does not stay visible after the
        // screen is left.
        loadingListener?.hideLoading()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both calls use requireView(), so they must run here, after onCreateView has returned the
        // inflated layout.
        loadVideo()
        setControls()
    }

    private fun hideInformation() {
        // rotationBy is relative to the current angle, so one hide plus one show turns the arrow a
        // full 360 degrees.
        requireView().findViewById<ImageView>(R.id.ivShowHide).animate()
            .rotationBy(180f)
            .setDuration(500L)
            .setInterpolator(LinearInterpolator())
            .start()

        // INVISIBLE keeps the separator's space in the layout, while GONE removes the message's
        // space entirely.
        requireView().findViewById<View>(R.id.separator).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvAboutPharmacyMessage).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivShowHide).setOnClickListener {
            showInformation()
        }
    }

    private fun loadVideo() {
        val list = arrayOf(
            Video(getString(R.string.learn_more_youtube_english), Video.Type.English),
            Video(getString(R.string.learn_more_youtube_spanish), Video.Type.Spanish)
        ).toList()

        // Each tapped item's link is passed on as the video id used by watchYoutubeVideo.
        val adapter = VideoAdapter(list) {
            watchYoutubeVideo(it.link)
        }

        val linearLayoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        requireView().findViewById<RecyclerView>(R.id.rvEducationalVideos).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvEducationalVideos).adapter = adapter
    }

    private fun openWebSiteLink(link: String) {
        val newLink = if (link.startsWith("http://") || link.startsWith("https://"))
            link
        else "http://$link"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(newLink))
        startActivity(intent)
    }

    private fun sendMessage(subject: String, message: String) {
        // Every tap registers a new observer. Because it is bound to viewLifecycleOwner, it stops
        // receiving updates when the view is destroyed.
        viewModel.sendMessage(subject, message).observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Error -> {
                    loadingListener?.hideLoading()
                    shortToast(it.error)
                }
                is Resource.Loading -> {
                    loadingListener?.showLoading()
                }
                is Resource.Success -> {
                    loadingListener?.hideLoading()
                    // A Success can still carry a failed result in data.success. Only a successful
                    // result clears both fields.
                    if (it.data.success) {
                        requireView().findViewById<EditText>(R.id.etSubject).setText("")
                        requireView().findViewById<EditText>(R.id.etMessage).setText("")
                        shortToast(getString(R.string.info_successful))
                    } else shortToast(getString(R.string.info_something_went_wrong))
                }
            }
        }
    }

    private fun setControls() {

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tvWebsite).setOnClickListener {
            openWebSiteLink(websiteLink)
        }

        // The first tap on the icon shows the message. showInformation then installs
        // hideInformation as the next handler.
        requireView().findViewById<ImageView>(R.id.ivShowHide).setOnClickListener {
            showInformation()
        }

        requireView().findViewById<Button>(R.id.btSend).setOnClickListener {
            val subject = requireView().findViewById<EditText>(R.id.etSubject).text.toString()
            // The subject is checked first, so when both fields are blank only the subject toast
            // appears. isBlank also rejects text made only of whitespace.
            if (subject.isBlank()) {
                shortToast(getString(R.string.info_required_subject))
                return@setOnClickListener
            }
            val message = requireView().findViewById<EditText>(R.id.etMessage).text.toString()
            if (message.isBlank()) {
                shortToast(getString(R.string.info_required_message))
                return@setOnClickListener
            }

            sendMessage(subject, message)
        }
    }

    private fun showInformation() {
        requireView().findViewById<ImageView>(R.id.ivShowHide).animate()
            .rotationBy(180f)
            .setDuration(500L)
            .setInterpolator(LinearInterpolator())
            .start()

        requireView().findViewById<View>(R.id.separator).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvAboutPharmacyMessage).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivShowHide).setOnClickListener {
            hideInformation()
        }
    }

    // Opens the YouTube app, or the browser when the app is not installed
    private fun watchYoutubeVideo(id: String?) {
        // The id is inserted unchanged into both the app scheme and the watch URL.
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"))
        val webIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "http://www.youtube.com/watch?v=$id"
            )
        )
        // Only ActivityNotFoundException triggers the web fallback, which is raised when nothing
        // handles the vnd.youtube scheme.
        try {
            startActivity(appIntent)
        } catch (ex: ActivityNotFoundException) {
            startActivity(webIntent)
        }
    }
}
