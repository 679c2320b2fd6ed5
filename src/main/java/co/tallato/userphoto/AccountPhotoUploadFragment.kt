/*
 * Lets the user take a camera photo or pick a gallery image, crops it to a square with uCrop,
 * previews it and uploads the cropped file through AccountPhotoViewModel. Control moves like this:
 * the select or try-again button expands a bottom sheet. Each sheet option checks its permission
 * and then launches the camera or the chooser. Either result is passed to startCropActivity, and
 * the crop result stores destinationUri and switches the screen into a confirm state. The upload
 * button sends that file's path to the view model, and an emission from it pops the back stack.
 * cameraPhotoPath must survive recreation while the camera app is open, so it is saved in instance
 * state.
 */
package co.tallato.userphoto

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.base.BaseMvvmFragment
import co.tallato.widgets.emptystateview.EmptyStateLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.IOException

class AccountPhotoUploadFragment : BaseMvvmFragment() {

    /**
     * Assigned in onViewCreated before any listener or observer that uses it is registered, so
     * those callbacks can rely on it.
     */
    private lateinit var viewModel: AccountPhotoViewModel
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Written by createImageFile for the "camera" type and read when the camera result arrives;
     * restored in onCreate when the fragment is recreated.
     */
    private var cameraPhotoPath: String? = null
    private var ucropPhotoPath: String? = null
    /**
     * Set only from a successful crop result; while it is null the upload button's click does
     * nothing.
     */
    private var destinationUri: Uri? = null

    companion object {
        /**
         * These codes route incoming results to the right branch of onActivityResult and
         * onRequestPermissionsResult.
         */
        const val CAMERA_REQUEST_CODE = 105
        const val UCROP_REQUEST_CODE = 69
        const val PICK_PHOTO_REQUEST_CODE = 106
        const val CAMERA_PERMISSION_REQUEST_CODE = 203
        const val READ_STORAGE_PERMISSION_REQUEST_CODE = 204
        private const val KEY_CAMERA_PHOTO_PATH = "camera_photo_path"
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A single granted result re-runs the action that asked for the permission. A denial or an
        // empty result array does nothing further here.
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE ->
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent()
                }
            READ_STORAGE_PERMISSION_REQUEST_CODE -> {
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branches are tried in order and the first match wins. The crop-error branch checks only
        // resultCode, so any request that returns UCrop.RESULT_ERROR and has not matched an
        // earlier RESULT_OK branch shows that error.
        when {
            requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {

                // Relies on the path set when the camera file was created, or on the one restored
                // in onCreate; the full-size photo is sent on to cropping.
                val output = Uri.fromFile(File(cameraPhotoPath))
                if (output != null) {
                    startCropActivity(this, output)
                } else view?.let {
                    Snackbar.make(it, co.tallato.sdk.R.string.something_went_wrong, Snackbar.LENGTH_LONG).show()
                }
            }
            requestCode == UCROP_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null -> {

                // Reads the cropped file's URI, which is the destination that startCropActivity
                // passed to uCrop, from the result intent.
                destinationUri = UCrop.getOutput(data)

                if (destinationUri != null) {
                    // Switches to the confirm state: new title and description, the cropped image
                    // as preview, selection controls hidden, upload and try-again shown.
                    view?.findViewById<TextView>(R.id.textViewTitle)
                        ?.setText(org.octa.tallato.R.string.confirm_your_photo)
                    view?.findViewById<TextView>(R.id.textViewDescription)
                        ?.setText(org.octa.tallato.R.string.confirm_your_photo_desc)
                    view?.findViewById<ImageView>(R.id.imageViewPhoto)?.setImageURI(
                        destinationUri
                    )
                    view?.findViewById<ImageView>(R.id.imageViewCamera)?.visibility = View.GONE
                    view?.findViewById<Button>(R.id.buttonSelectPhoto)?.visibility =
                        View.GONE
                    view?.findViewById<Button>(R.id.buttonUploadPhoto)?.visibility =
                        View.VISIBLE
                    view?.findViewById<TextView>(R.id.buttonTryAgain)?.visibility =
                        View.VISIBLE
                } else {
                    view?.let {
                        Snackbar.make(it, co.tallato.sdk.R.string.something_went_wrong, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
            resultCode == UCrop.RESULT_ERROR -> {
                view?.let {
                    // Prefers uCrop's own error message and falls back to the generic string when
                    // there is no intent or no error.
                    Snackbar.make(
                        it,
                        (if (data != null) {
                            UCrop.getError(data)?.message
                        } else {
                            null
                        }) ?: getString(co.tallato.sdk.R.string.something_went_wrong),
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
            requestCode == PICK_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                when {
                    // The chosen image's URI is cropped like a camera photo; a result without a
                    // URI only shows a snackbar.
                    data?.data != null -> {
                        startCropActivity(this, data?.data)
                    }
                    else -> {
                        view?.let {
                            Snackbar.make(
                                it,
                                org.octa.tallato.R.string.toast_cannot_retrieve_selected_image,
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The instance comes from the app component, and the factory returns it whatever class is
        // asked for. ViewModelProvider keeps the first instance in the fragment's store, so a
        // recreated view reuses that one and ignores the newly fetched one.
        val accountPhotoViewModel = CustomerMobileApp.appComponent.getAccountPhotoViewModel()
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = accountPhotoViewModel as T
        }).get(AccountPhotoViewModel::class.java)
        val bottomSheet =
            requireView().findViewById<View>(R.id.bottom_sheet) as LinearLayoutCompat
        // set bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // The sheet starts hidden; onSelectPhoto's buttons open it.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        // These set up click listeners and observers on inflated views, so they must run here
        // after the view exists.
        onSelectPhoto()
        onTakePhotoClickListenerOrOnSelectFromGallery()
        onUploadPhoto()
        observeUploadPhotoLiveData()
        observeErrorLiveData()
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFileForCamera(context)
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (null != photoFile) {
                // The authority string must match the FileProvider declared for the app. The
                // content URI plus the write-grant flag lets the camera app write into this app's
                // private pictures directory.
                val photoURI = FileProvider.getUriForFile(
                    context as Activity,
                    getString(org.octa.tallato.R.string.file_provider_authorities),
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
            }
        }
    }

    @Throws(IOException::class)
    fun createImageFileForCamera(context: Context?): File {
        return createImageFile(context as Activity, "camera")
    }

    @Throws(IOException::class)
    fun createImageFileForUcrop(context: Context?): File {
        return createImageFile(context as Activity, "ucrop")
    }

    @Throws(IOException::class)
    fun createImageFile(context: Context, type: String): File {
        val imageFileName = context.getString(org.octa.tallato.R.string.app_name)
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName.replace(" ", "_") + "_" + type, ".jpg", storageDir)
        // Remember the path of the created file by its type
        when {
            type.equals("camera", true) -> cameraPhotoPath = image.absolutePath
            else -> ucropPhotoPath = image.absolutePath
        }
        return image
    }

    /**
     * Returns true when the camera may be used now. Before Android M, permissions are granted at
     * install time. Otherwise, if the permission is missing, it requests it and returns false, and
     * the grant later arrives in onRequestPermissionsResult, which launches the camera.
     */
    private fun mayRequestCamera(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val context: Activity? = activity
        if (context != null) {
            if (context.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_PERMISSION_REQUEST_CODE
            )
        } else {

            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_PERMISSION_REQUEST_CODE
            )
        }
        return false
    }

    private fun pickFromGallery() {
        val getIntent = Intent()
        getIntent.setType("image/*")
        getIntent.action = Intent.ACTION_GET_CONTENT
        getIntent.addCategory(Intent.CATEGORY_OPENABLE)
        val chooserIntent =
            Intent.createChooser(getIntent, getString(org.octa.tallato.R.string.label_select_picture))
        startActivityForResult(chooserIntent, PICK_PHOTO_REQUEST_CODE)
    }

    private fun startCropActivity(fragment: Fragment, uri: Uri?) {
        // A fresh temp file receives the crop output; if it cannot be created, or the source URI
        // is null, no crop screen opens.
        val imageFile = try {
            createImageFileForUcrop(context as Activity)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
        if (null != imageFile) {
            val destinationUri = Uri.fromFile(imageFile)
            val options = UCrop.Options().apply {
                setStatusBarColor(confHelper.statusBarColor)
                setToolbarColor(confHelper.headerThemeBackgroundColor)
            }
            uri?.let {
                // The crop is locked to 1:1 and scaled to at most 600×600 pixels. Starting with
                // the fragment delivers the result to this fragment's onActivityResult.
                UCrop.of(it, destinationUri)
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(600, 600)
                    .withOptions(options)
                    .start(context as Activity, fragment)
            }
        }
    }

    /**
     * Same flow as mayRequestCamera, but for storage read access; a later grant opens the gallery
     * picker.
     */
    private fun mayRequestSelectPicture(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val context: Activity? = activity
        if (context != null) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                READ_STORAGE_PERMISSION_REQUEST_CODE
            )
        } else {

            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                READ_STORAGE_PERMISSION_REQUEST_CODE
            )
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            org.octa.tallato.R.layout.fragment_user_photo_upload,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera file path so that a camera result delivered after recreation can
        // still find the photo.
        savedInstanceState?.getString(KEY_CAMERA_PHOTO_PATH)?.let { cameraPhotoPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CAMERA_PHOTO_PATH, cameraPhotoPath)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Covers the screen with a connectivity error; onOnline restores the content.
     */
    override fun onOffline() {
        view?.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.showError(
            org.octa.tallato.R.drawable.warning_material,
            org.octa.tallato.R.string.network_connectivity_error,
            org.octa.tallato.R.string.network_connectivity_error_message
        )
    }

    override fun onOnline() {
        view?.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.showContent()
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    private fun onUploadPhoto() {
        // Upload needs a cropped image. Online, it shows a loading state and passes the filesystem
        // path of the cropped file, which comes from Uri.fromFile and so has a path. Offline, it
        // shows the connectivity error and sends nothing.
        requireView().findViewById<Button>(R.id.buttonUploadPhoto).setOnClickListener {
            if (destinationUri != null) {
                when {
                    isOnline -> {
                        view?.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.showLoading(
                            org.octa.tallato.R.drawable.ic_camera_filled,
                            org.octa.tallato.R.string.payment_method_saving
                        )
                        viewModel.uploadUserPhoto(destinationUri?.path!!)
                    }
                    else -> {
                        view?.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.showError(
                            org.octa.tallato.R.drawable.warning_material,
                            org.octa.tallato.R.string.network_connectivity_error,
                            org.octa.tallato.R.string.network_connectivity_error_message
                        )
                    }
                }
            }
        }
    }

    private fun observeUploadPhotoLiveData() {
        // Bound to the view lifecycle; any emission counts as success and leaves the screen.
        viewModel.uploadUserPhoto.observe(viewLifecycleOwner, Observer {
            navigateToAccountPhotoFragment()
        })
    }

    private fun observeErrorLiveData() {
        // Observed with the fragment's own lifecycle rather than the view's. Errors are passed to
        // handleError only while online and are dropped when offline.
        viewModel.errorLiveData.observe(this, Observer {
            when {
                isOnline -> {
                    handleError(it!!)
                }
            }

        })
    }

    private fun onSelectPhoto() {
        // Both buttons open the same sheet, so "try again" simply restarts selection and a new
        // crop replaces destinationUri.
        requireView().findViewById<Button>(R.id.buttonSelectPhoto).setOnClickListener {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        requireView().findViewById<TextView>(R.id.buttonTryAgain).setOnClickListener {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun onTakePhotoClickListenerOrOnSelectFromGallery() {
        requireView().findViewById<TextView>(R.id.textViewTakePhoto).setOnClickListener {
            when {
                // When the permission is still pending, a snackbar appears and the camera is
                // launched later from onRequestPermissionsResult.
                !mayRequestCamera() -> Snackbar.make(
                    requireView().findViewById<TextView>(R.id.textViewTakePhoto),
                    org.octa.tallato.R.string.camera_permission_not_granted,
                    Snackbar.LENGTH_LONG
                ).show()
                else -> {
                    dispatchTakePictureIntent()
                }
            }
            // The sheet closes after the tap whatever the permission outcome was.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        requireView().findViewById<TextView>(R.id.textViewSelectPhotoFromGallery).setOnClickListener {
            when {
                // The snackbar is anchored on the take-photo view, the same as the camera
                // option's.
                !mayRequestSelectPicture() -> Snackbar.make(
                    requireView().findViewById<TextView>(R.id.textViewTakePhoto),
                    org.octa.tallato.R.string.storage_read_permission_not_granted,
                    Snackbar.LENGTH_LONG
                ).show()
                else -> {
                    pickFromGallery()
                }
            }
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private fun navigateToAccountPhotoFragment() {
        // POP_BACK_STACK_INCLUSIVE pops every entry above the one named after
        // AccountPhotoStandardsFragment and that entry as well, returning to the screen before it.
        activity?.supportFragmentManager?.popBackStack(
            AccountPhotoStandardsFragment::class.java.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }
}
