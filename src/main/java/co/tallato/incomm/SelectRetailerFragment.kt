/*
 * Hosts a screen for searching retailer stores near a typed address or the device location, within
 * a radius picked from a spinner, and for opening a chosen store's details. The factory packs the
 * order data into the fragment's arguments, and onViewCreated reads it back, registers the
 * LiveData observers, builds the spinner and list, and then asks the view model for a default zip
 * code that starts the first search. User actions call SelectRetailerViewModel, and its LiveData
 * streams drive every later change to the field, button, list and empty state. The typed address
 * is mirrored in lastTypedAddress so it can be put back when location mode is cancelled, and
 * searches run only while orderUuid is non-null.
 */
package co.tallato.incomm

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.add_payment_card.Helper.TextWatcherHelper
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.incomm.Incomm
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.incomm.retailer_details.RetailerDetailsActivity
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.show

import com.google.android.gms.location.LocationCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import timber.log.Timber

/**
 * Fragment that turns the view model's search results, location state and validation flags into
 * views, and forwards clicks and permission results back to that view model.
 */
class SelectRetailerFragment : BaseMvvmFragment() {

    companion object{
        private const val REQUEST_CODE_LOCATION_PERMISSION = 100

        /**
         * Bundle keys written here must match the ones read in onViewCreated. The same key names
         * are reused as Intent extras when a store is opened, so renaming one means renaming it in
         * all three places.
         */
        fun newInstance(incommBarcodeDetail : IncommBarcodeDetail?,
                        amount: Int,
                        isIntentForWalletLoad:Boolean,
                        isIntentFromHistoryWalletLoad:Boolean,
                        orderUuid:String?,
                        isIntentForFaremediumLoad:Boolean
                        ): SelectRetailerFragment {
            val args = Bundle()
            args.putBoolean("INCOMM_WALLET_LOAD", isIntentForWalletLoad)
            args.putParcelable("INCOMM_BARCODE_DETAIL", incommBarcodeDetail)
            args.putInt("ORDER_INCOMM_AMOUNT", amount)
            args.putBoolean("INCOMM_HISTORY_WALLET_LOAD", isIntentFromHistoryWalletLoad)
            args.putString("INTENT_INCOMM_ORDER_UUID", orderUuid)
            args.putBoolean("INCOMM_FAREMEDIUM_LOAD", isIntentForFaremediumLoad)
            val fragment = SelectRetailerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Overwritten from the arguments in onViewCreated; getString yields null when the key is
     * absent, and a null here silently stops both the automatic search and the button search.
     */
    private var orderUuid: String? = ""
    /**
     * Local copy of viewModel.lastTypedAddress, kept current by an observer and written back into
     * the field when location mode is switched off.
     */
    private var lastTypedAddress: String = ""
    /**
     * Created once per fragment instance; since retainInstance is set, the same adapter is
     * reattached to each new RecyclerView.
     */
    private var storeAdapter = IncommStoreAdapter()
    private lateinit var viewModel: SelectRetailerViewModel
    /**
     * Cleared and refilled on every view creation so the entries are not duplicated after the view
     * is rebuilt.
     */
    private var radiusList = arrayListOf<IncommLocationRadius>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, createViewModelFactory(SelectRetailerViewModel::class.java))
                .get(SelectRetailerViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it react to this fragment's
        // lifecycle events directly.
        lifecycle.addObserver(viewModel)
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_retailer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val incommBarcodeDetail = arguments?.getParcelable<IncommBarcodeDetail>("INCOMM_BARCODE_DETAIL")
        // getInt and getBoolean return 0 and false for missing keys, so these values are null only
        // when there are no arguments at all.
        val orderIncommAmount = arguments?.getInt("ORDER_INCOMM_AMOUNT")
        val isIntentForWalletLoad = arguments?.getBoolean("INCOMM_WALLET_LOAD")
        val isIntentFromHistoryWalletLoad = arguments?.getBoolean("INCOMM_HISTORY_WALLET_LOAD")
        orderUuid = arguments?.getString("INTENT_INCOMM_ORDER_UUID")
        val isIntentForFaremediumLoad = arguments?.getBoolean("INCOMM_FAREMEDIUM_LOAD")

        // Observers are registered before loadDefaultZipCode is called. setRadiusSpinner also runs
        // first, so the spinner has its adapter when the default zip code observer selects an
        // entry and reads the selected radius.
        observeLiveData()
        clearEditTextError()
        setRadiusSpinner()
        paymentRecyclerSetup(incommBarcodeDetail,
                orderIncommAmount,
                isIntentForWalletLoad,
                isIntentFromHistoryWalletLoad,
                isIntentForFaremediumLoad)

        viewModel.loadDefaultZipCode()

        requireView().findViewById<Button>(R.id.searchRetailerButton)?.setOnClickListener({
            hideKeyboard()
            orderUuid?.let {
                // The radius key of the selected spinner entry, the trimmed field text and the
                // order UUID form one search request.
                viewModel.getRetailerList((requireView().findViewById<Spinner>(R.id.distanceSpinner)?.selectedItem as IncommLocationRadius).key,
                        requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout).editText?.text.toString().trim(),
                        it)
            }
        })

        requireView().findViewById<ImageView>(R.id.locationImageView)?.setOnClickListener({
            // Saves the typed text before location mode replaces it, so that cancelling can
            // restore it through the lastTypedAddress observer.
            viewModel.lastTypedAddress.value = requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout).editText?.text.toString()
            if (checkPermissions()) {
                // Location starts straight away only when fine location is already granted.
                // Otherwise the request result arrives in onRequestPermissionsResult, which starts
                // location on a grant.
                viewModel.startLocation(false)
            } else {
                askPermission()
            }
        })

        requireView().findViewById<ImageView>(R.id.cancelImageView)?.setOnClickListener({
            // Stops updates through the view model and then restores the editable address field.
            viewModel.stopLocationUpdate(true)
            toggleLocationButton(isLocationShowing = false)
        })

    }

    //region SetUp

    private fun clearEditTextError() {
        val zipCodeEditText = requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout)
        zipCodeEditText.editText?.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Runs on every edit, including the programmatic setText calls in
                // toggleLocationButton and the default zip code observer, so those texts are also
                // passed to getAddress.
                viewModel.getAddress(s.toString())
            }
        })

        (requireView().findViewById<TextInputEditText>(R.id.zipCodeEditTextLayout)).setOnClickListener({ view: View ->
            if (Util.isTalkBackAccessibilityEnabled(view.context)) {
                // With TalkBack enabled, a tap moves the cursor to the end of the existing text.
                val editText = (requireView().findViewById<TextInputEditText>(R.id.zipCodeEditTextLayout))
                editText.text?.let { editText.setSelection(it.length) }
            }
        })
    }

    private fun observeLiveData() {

        viewModel.defaultZipCode.observe(viewLifecycleOwner, Observer<String> { defaultZipCode ->
            val zipCodeEditText = requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout)
            zipCodeEditText.editText?.setText(defaultZipCode)
            // Index 7 is the 5.0 entry in the order built by setRadiusSpinner, so reordering that
            // list changes the default radius. The search that follows uses this radius and the
            // zip code just set.
            requireView().findViewById<Spinner>(R.id.distanceSpinner)?.setSelection(7)
            orderUuid?.let {
                viewModel.getRetailerList((requireView().findViewById<Spinner>(R.id.distanceSpinner)?.selectedItem as IncommLocationRadius).key,
                        requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout).editText?.text.toString().trim(),
                        it)
            }
        })

        viewModel.startLocationLiveData?.observe(viewLifecycleOwner, Observer<LocationCallback> {

            // The same request code as the permission request is passed here, which is why
            // onActivityResult checks for it.
            LocationUtil.startLocationUpdates(this, REQUEST_CODE_LOCATION_PERMISSION,it)


        })


        viewModel.openSettingLiveData?.observe(viewLifecycleOwner, Observer<Boolean> {

            if(it == true){
                LocationUtil.openSettings(this)
            }

        })

        viewModel.stopLocationUpdateLiveData?.observe(viewLifecycleOwner, Observer<Boolean> {
            if(it == true){
                LocationUtil.stopLocationUpdates()
            }
        })

        viewModel.addressErrorLiveData?.observe(viewLifecycleOwner, Observer<Int> {

            val zipcodeLayout = requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout)
            if(it != null){

                // A non-null value is a string resource id resolved with getString; null clears
                // the error.
                zipcodeLayout.error = null
                zipcodeLayout.error = getString(it)

            }else{
                zipcodeLayout.error = null
            }


        })

        viewModel.locationAvailabilityLiveData?.observe(viewLifecycleOwner, Observer<Boolean> {

            // A true value switches the field into location mode, and false or null switches it
            // back to editable.
            toggleLocationButton(it)
        })


        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer<BMError> {
            it?.let {
                // Errors go to handleError inherited from the base fragment.
                handleError(it)
            }
        })

        viewModel.retailerStoreListLiveData.observe(viewLifecycleOwner, Observer<List<Incomm>> {
            // A null or empty list leaves the adapter and visibility unchanged; the empty case is
            // shown through displayLiveData instead.
            if(it.isNullOrEmpty().not()){
                val locationsRecyclerView = requireView().findViewById<RecyclerView>(R.id.retailersListRecyclerView)
                locationsRecyclerView.show()
                storeAdapter.setPaymentLocation(it)
                val accessibilityString = getString(R.string.incomm_store_result_accessibility)
                // The result count is formatted into the accessibility template and announced, so
                // 12 stores inserts 12 into the string.
                val accessibilityValue = String.format(accessibilityString, it.size)
                locationsRecyclerView.announceForAccessibility(accessibilityValue)
            }
        })

        viewModel.displayLiveData.observe(viewLifecycleOwner, Observer {
            val locationsRecyclerView = requireView().findViewById<RecyclerView>(R.id.retailersListRecyclerView)
            // Every display state hides the list first, and only ShowContent shows it again, so
            // Error, ShowNoData and Loading each leave the list hidden.
            locationsRecyclerView.hide()
            if(it is Display.EmptyState.Error){
                // When errorTextContent is null, no error is shown.
                val errorText = it.errorTextContent
                val loadError = it.errorImageDrawable
                val errorTitle = it.errorTextTitle
                val view = requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutSelectRetailer)
                if (errorText != null) {
                    view.showError(loadError,errorTitle,errorText)
                }

            } else if(it is Display.EmptyState.ShowContent){
                locationsRecyclerView.show()
                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutSelectRetailer).showContent()
            } else if(it is Display.EmptyState.ShowNoData){
                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutSelectRetailer).showEmpty(it.drawable,it.descriptionText)
            } else if(it is Display.EmptyState.Loading){
                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutSelectRetailer).showLoading(it.drawable,it.title)
            }
        })

        viewModel.checkPermissionLiveData?.observe(viewLifecycleOwner, Observer<Boolean> {

            if(it == true){
                // Answers the view model's request with the current fine location permission
                // state.
                viewModel.setPermissionHave(checkPermissions())
            }
        })

        viewModel.isValidAddressLiveData?.observe(viewLifecycleOwner, Observer<Boolean>{ isValid ->
            val searchRetailerButton = requireView().findViewById<Button>(R.id.searchRetailerButton)
                    if(isValid){
                        // Enabled means full opacity; disabled also dims the button to 0.6 alpha
                        // as a visual cue.
                        searchRetailerButton.isEnabled = isValid
                        searchRetailerButton.alpha = 1f
                    }else{
                        searchRetailerButton.isEnabled = isValid
                        searchRetailerButton.alpha = 0.6f
                    }

        })

        viewModel.lastTypedAddress.observe(viewLifecycleOwner, Observer { address ->
            lastTypedAddress = address
        })

        viewModel.accessibilityLiveData.observe(viewLifecycleOwner, Observer { messageToSpeak ->

            val errorView = requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutSelectRetailer)
            // Focusing the empty state view first gives the following announcement a target. The
            // pair holds string resource ids: two ids are joined with two spaces, otherwise only
            // the first is spoken.
            errorView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            if (messageToSpeak.first != null && messageToSpeak.second != null) {
                errorView.announceForAccessibility("${messageToSpeak.first?.let { getString(it) }}" + "  ${messageToSpeak.second?.let { getString(it) }}")
            } else {
                errorView.announceForAccessibility(messageToSpeak.first?.let { getString(it) }.toString())
            }
        })
    }

    private fun paymentRecyclerSetup(incommBarcodeDetail: IncommBarcodeDetail?,
                                     orderIncommAmount: Int?,
                                     isIntentForWalletLoad: Boolean?,
                                     isIntentFromHistoryWalletLoad: Boolean?,
                                     isIntentForFaremediumLoad: Boolean?) {
        val locationsRecyclerView = requireView().findViewById<RecyclerView>(R.id.retailersListRecyclerView)
        // Sets up the list with the shared adapter. A direction click opens a map search URL built
        // from the store's latitude and longitude.
        locationsRecyclerView.layoutManager = LinearLayoutManager(context)
        locationsRecyclerView.adapter = storeAdapter

        storeAdapter.setOnDirectionClick{ location ->
            val uri = "https://www.google.com/maps/search/?api=1&query=${location?.latitude},${location?.longitude}"
            val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(geoIntent)
        }
        storeAdapter.setOnItemClick {
            // Forwards the order data from this fragment's arguments plus the tapped store to the
            // details screen.
            val intent = Intent(activity, RetailerDetailsActivity::class.java)
            intent.putExtra("INCOMM_BARCODE_DETAIL", incommBarcodeDetail)
            intent.putExtra("INCOMM_STORE", it)
            intent.putExtra("ORDER_INCOMM_AMOUNT", orderIncommAmount)
            intent.putExtra("INCOMM_WALLET_LOAD", isIntentForWalletLoad)
            intent.putExtra("INCOMM_HISTORY_WALLET_LOAD", isIntentFromHistoryWalletLoad)
            intent.putExtra("INCOMM_FAREMEDIUM_LOAD", isIntentForFaremediumLoad)
            // Only wallet loads are started for a result, with request code 117; every other flow
            // starts the details screen without one.
            if (isIntentForWalletLoad == true) {
                startActivityForResult(intent, 117)
            } else {
                startActivity(intent)
            }

        }
    }


    private fun setRadiusSpinner() {
        //Setting values for radius from list of radius in String array
        val listRadius = resources.getStringArray(R.array.radius)
        // Each radius value is paired by position with a label from R.array.radius, which
        // therefore needs at least 13 entries or the indexing throws. The 13 values run from 0.25
        // to 25.0.
        radiusList.clear()
        radiusList.add(IncommLocationRadius(.25, listRadius[0]))
        radiusList.add(IncommLocationRadius(.5, listRadius[1]))
        radiusList.add(IncommLocationRadius(.75, listRadius[2]))
        radiusList.add(IncommLocationRadius(1.0, listRadius[3]))
        radiusList.add(IncommLocationRadius(2.0, listRadius[4]))
        radiusList.add(IncommLocationRadius(3.0, listRadius[5]))
        radiusList.add(IncommLocationRadius(4.0, listRadius[6]))
        radiusList.add(IncommLocationRadius(5.0, listRadius[7]))
        radiusList.add(IncommLocationRadius(7.0, listRadius[8]))
        radiusList.add(IncommLocationRadius(10.0, listRadius[9]))
        radiusList.add(IncommLocationRadius(15.0, listRadius[10]))
        radiusList.add(IncommLocationRadius(20.0, listRadius[11]))
        radiusList.add(IncommLocationRadius(25.0, listRadius[12]))

        // A detached fragment has no context, which leaves the spinner without an adapter.
        val radiusAdapter = context?.let { ArrayAdapter(it, android.R.layout.simple_spinner_dropdown_item, radiusList) }
        requireView().findViewById<Spinner>(R.id.distanceSpinner)?.adapter = radiusAdapter

        val spinner = requireView().findViewById<Spinner>(R.id.distanceSpinner)
        // The dropdown width can only match the spinner once its width is measured. If layout is
        // still pending, a one-shot listener removes itself on the first layout change and applies
        // the width and zero horizontal padding then.
        if (ViewCompat.isLaidOut(spinner) && !spinner.isLayoutRequested) {
            spinner.dropDownWidth = spinner.width
            spinner.setPadding(0, spinner.paddingTop, 0, spinner.paddingBottom)
        } else {
            spinner.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    requireView().findViewById<Spinner>(R.id.distanceSpinner)?.dropDownWidth = view.width
                    requireView().findViewById<Spinner>(R.id.distanceSpinner)?.setPadding(0, view.paddingTop, 0, view.paddingBottom)
                }
            })
        }
    }
    //endregion

    //region permissions

    private fun toggleLocationButton(isLocationShowing: Boolean?) {

        // Animates the swap between the location and cancel icons and the field changes within the
        // constraint layout.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSelectRetailer))
        if (isLocationShowing == true) {
            requireView().findViewById<ImageView>(R.id.cancelImageView).show()
            requireView().findViewById<ImageView>(R.id.locationImageView).hide()
            val zipCodeText = (requireView().findViewById<TextInputEditText>(R.id.zipCodeEditTextLayout))
            val zipCodeTextInputLayout = requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout)
            // Shows a fixed current location label and disables the field. The error is cleared
            // and error display is turned off, so no address validation message appears while
            // location is in use.
            zipCodeText.setText(getString(R.string.incomm_current_location))
            zipCodeText.setTextColor(ContextCompat.getColor(requireContext(),android.R.color.black))
            zipCodeTextInputLayout.isHintEnabled = false
            zipCodeText.isFocusableInTouchMode = false
            zipCodeText.isEnabled = false
            zipCodeTextInputLayout.error = null
            zipCodeTextInputLayout.isErrorEnabled = false
        } else {
            requireView().findViewById<ImageView>(R.id.cancelImageView).hide()
            requireView().findViewById<ImageView>(R.id.locationImageView).show()
            val zipCodeText = (requireView().findViewById<TextInputEditText>(R.id.zipCodeEditTextLayout))
            // Puts back the address saved before location mode; this setText also reaches the text
            // watcher and getAddress.
            zipCodeText.setText(lastTypedAddress)
            requireView().findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout).isHintEnabled = true
            zipCodeText.isFocusableInTouchMode = true
            zipCodeText.isEnabled = true
            // Marks location updates as no longer requested once the editable field is back.
            viewModel.mRequestingLocationUpdates=false
        }


    }

    /**
     * Requests fine location only when it is not granted; the answer comes back through
     * onRequestPermissionsResult with REQUEST_CODE_LOCATION_PERMISSION.
     */
    private fun askPermission() {
        val permission = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) }
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION_PERMISSION)
        }
    }

    private fun checkPermissions(): Boolean {

        val permission = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) }
        // A null context yields a null check result, which compares unequal to PERMISSION_GRANTED
        // and so counts as not granted.
        return permission == PackageManager.PERMISSION_GRANTED
    }
    //endregion

    //region Override Methods
    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Handles each permission in turn. If a rationale should be shown, the denial is only logged.
     * A grant starts location. A denial without a rationale, which Android reports after the user
     * chose not to be asked again, asks the view model to open the settings dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            for (permission in permissions) {
                if (activity != null && shouldShowRequestPermissionRationale(permission)) {
                    Timber.tag("denied").e(permission)
                } else if (context?.let { ContextCompat.checkSelfPermission(it, permission) } == PackageManager.PERMISSION_GRANTED) {
                    viewModel.startLocation(false)
                } else {
                    viewModel.openSettingDialog(true)
                }
            }

        }

    }

    /**
     * Results carrying the location request code are handled here: RESULT_OK starts location again
     * and RESULT_CANCELED clears the requesting flag. Any other request code or result code is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION){
            when (resultCode){
                RESULT_OK ->{
                    viewModel.startLocation(false)
                }
                RESULT_CANCELED->{
                    viewModel.mRequestingLocationUpdates=false
                }
            }
        }
    }
    //endregion


}
