/*
 * Shows the user's account photo with its review status and starts the upload flow. onViewCreated
 * gets the view model from the app component through a factory. It then shows a loading state,
 * wires the upload button and observes setUserPhotoLiveData. Each onResume asks the view model to
 * load the photo. Each emitted UserPhoto switches the layout to content, sets the status views by
 * status, then decodes the Base64 data and draws it with Glide.
 */
package co.tallato.userphoto

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.userphoto.UserPhoto
import co.tallato.widgets.util.replaceFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.fragment_account_photo.*
import org.octa.tallato.R

class AccountPhotoFragment : BaseMvvmFragment() {
    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onResume reads it.
     */
    lateinit var viewModel: AccountPhotoViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_account_photo, container, false)

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance and its fields are kept when the activity is recreated on a
        // configuration change.
        retainInstance = true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including after coming back from the upload screens, so the shown
        // status is refreshed each time.
        viewModel.loadUserPhoto()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accountPhotoViewModel = CustomerMobileApp.getAppComponent().getAccountPhotoViewModel()
        // Factory hands out the view model provided by the app component
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = accountPhotoViewModel as T
        }).get(AccountPhotoViewModel::class.java)

        // The camera icon and loading text stay until setUserPhoto calls showContent on the first
        // emission.
        emptyStateLayout?.showLoading(R.drawable.ic_camera_filled, R.string.loading)
        onUploadPhoto()
        observeSetUserPhotoLiveData(view.context)
    }

    /**
     * Makes the upload button show an `AccountPhotoStandardsFragment`
     * to begin the new account photo flow.
     */
    private fun onUploadPhoto() {
        // The click replaces this fragment in the same R.id.fragment container, so the standards
        // screen takes over the content area.
        buttonUploadPhoto.setOnClickListener {
            (context as AppCompatActivity).replaceFragment(AccountPhotoStandardsFragment(), R.id.fragment, true)
        }
    }

    private fun observeSetUserPhotoLiveData(context: Context) {
        // Tying the observer to viewLifecycleOwner stops a retained fragment that recreates its
        // view from stacking duplicate observers.
        viewModel.setUserPhotoLiveData.observe(viewLifecycleOwner, Observer { userPhoto -> setUserPhoto(userPhoto, context) })
    }

    /**
     * Sets the user photo passed. Shows the content of the `EmptyStateLayout`
     * and updates the status views for the photo.
     *
     * @param userPhoto UserPhoto
     * @param context Context
     */
    private fun setUserPhoto(userPhoto: UserPhoto?, context: Context) {
        emptyStateLayout.showContent()
        // A null photo, a null status, MISSING or any unknown status all take the missing branch.
        // Only REJECTED and the missing branch leave the upload button visible.
        when(userPhoto?.status){
            "ACCEPTED" -> {
                textViewStatus.setText(R.string.accepted)
                textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.v3_photo_green))
                textViewDescription.setText(R.string.account_photo_accepted)
                buttonUploadPhoto.visibility = View.GONE
            }
            "PENDING" -> {
                textViewStatus.setText(R.string.pending)
                textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.v3_photo_yellow))
                textViewDescription.setText(R.string.account_photo_pending)
                buttonUploadPhoto.visibility = View.GONE
            }
            "REJECTED" -> {
                textViewStatus.setText(R.string.rejected)
                textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.v3_photo_red))
                textViewDescription.setText(R.string.account_photo_rejected)
                buttonUploadPhoto.visibility = View.VISIBLE
            }
            "MISSING" -> {
                setUserPhotoMissing()
            }
            else -> {
                setUserPhotoMissing()
            }
        }
        //End of status messages

        //Getting photo data and decoding to proper displayable format
        val photoData = userPhoto?.data
        // With null or empty data no load happens, so whatever image the view already holds stays.
        if (!photoData.isNullOrEmpty()) {
            val decodedPhoto: ByteArray? = Base64.decode(photoData, Base64.DEFAULT)
            if (decodedPhoto != null) {
                activity?.let {
                    Glide.with(it)
                            .load(decodedPhoto)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(imageViewAccountPhoto)
                }
            }
        }
    }

    private fun setUserPhotoMissing() {
        // Runs only while the fragment has a context. When the context is null, no view is
        // updated.
        context?.apply {
            textViewStatus.setText(R.string.account_photo_missing_text)
            // The gray color comes from the sdk module's resources rather than this app's R.
            textViewStatus.setTextColor(ContextCompat.getColor(this, co.tallato.sdk.R.color.v3_photo_gray))
            buttonUploadPhoto.visibility = View.VISIBLE
            textViewDescription.setText(R.string.account_photo_missing)
        }
    }
}
