/*
 * Links the fare medium passed in the host activity's intent to an institution. It loads
 * institutions page by page into a list, lets the user pick one, optionally takes a registration
 * code, and asks the view model to verify eligibility. The view model's LiveData streams for
 * display state, institution pages, verification result and errors drive a single
 * EmptyStateLayout. That layout switches between loading, list, code input, success and error
 * views. The fields loadingInstitutions, allInstitutionsLoaded and currentPage coordinate scroll
 * paging with the observers, while selectedInstitution and the registration-code config flag
 * decide whether back and OK actions return to the list or finish the activity.
 */
package co.tallato.manage.upass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentUpassBinding
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.manage.Institution
import co.tallato.manage.upass.UPassValidationViewModel.DisplayState
import co.tallato.widgets.LinearDividerRecyclerView
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.emptystateview.State
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.show
import org.octa.tallato.R
import co.tallato.R as CommonR
import co.tallato.sdk.R as CommonBaseR

/**
 * Implements SelectionListener so that adapter rows, and the single-institution shortcut, call
 * optionSelected on this fragment.
 */
class UPassValidationFragment: BaseMvvmFragment(), SelectionListener<Institution> {

    private lateinit var binding: FragmentUpassBinding
    private lateinit var viewModel: UPassValidationViewModel
    /**
     * Read from the "fare_media" intent extra and sent to verifyEligibility; it becomes an empty
     * string when the extra is missing.
     */
    private lateinit var fareMediaUuid: String
    /**
     * Read from the same extra and returned to the caller as "fareMediumIdToFocus" whenever the
     * activity is finished with a result.
     */
    private lateinit var fareMediaId: String
    private lateinit var adapter: InstitutionSelectionAdapter

    /**
     * Null while the list is shown. Once set, showInstitutionSelection does nothing, and both
     * updateUI and canGoBack take their "go back to list" branch when a registration code is
     * required.
     */
    private var selectedInstitution: Institution? = null

    /**
     * Set true when the view model emits LOADING_INSTITUTION and back to false when a page
     * arrives, so the scroll listener does not request another page meanwhile.
     */
    private var loadingInstitutions = false
    /**
     * Becomes true when a page after page 0 comes back empty, which stops any further paging.
     */
    private var allInstitutionsLoaded = false
    /**
     * Zero-based page index. Page 0 gets full-screen loading, an error on empty, and
     * auto-selection of a lone institution; later pages only append.
     */
    private var currentPage = 0

    companion object {

        fun newInstance(): UPassValidationFragment {
            return UPassValidationFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val uPassValidationViewModel = CustomerMobileApp.appComponent.uPassValidationViewModel
        // Hands the injected view model to the provider
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The factory ignores modelClass and returns the injected instance, so the cast is
            // unchecked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = uPassValidationViewModel as T
        }).get(UPassValidationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentUpassBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the intent has no "fare_media" extra, both ids become "", and the check below stops
        // setup before any list or request is created.
        fareMediaUuid = activity?.intent?.getParcelableExtra<FareMedium>("fare_media")?.uuid ?: ""
        fareMediaId = activity?.intent?.getParcelableExtra<FareMedium>("fare_media")?.fareMediumId ?: ""
        if(fareMediaId.isEmpty()) {
            showDefaultErrorDialog(getString(R.string.popup_error), getString(CommonBaseR.string.something_went_wrong))
            return
        }

        adapter = InstitutionSelectionAdapter(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Returns without paging when the RecyclerView has no layout manager.
                val lastVisibleItem: Int = (recyclerView.layoutManager as LinearLayoutManager?)
                    ?.findLastVisibleItemPosition() ?: return

                // For example, with 10 items shown and position 9 visible, while no load is
                // running and more pages may exist, currentPage goes from 0 to 1 and page 1 is
                // requested.
                if (lastVisibleItem == (adapter.itemCount - 1) && !loadingInstitutions && !allInstitutionsLoaded) {
                    currentPage++
                    viewModel.getInstitutionList(currentPage)
                }
            }
        })

        binding.editTextRegistrationCode.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Clears any "invalid code" error as soon as the user edits the code.
                binding.registrationCodeLayout.error = ""
            }
        })

        // A blank code shows the error locally without calling the view model. With no selected
        // institution, a non-blank code does nothing.
        binding.registerBtn.setOnClickListener{
            val text = binding.editTextRegistrationCode.text.toString()
            if(!text.isNullOrBlank()){
                selectedInstitution?.let {institution ->
                    viewModel.verifyEligibility(institution.institutionId, fareMediaUuid, text)
                }
            } else {
                binding.registrationCodeLayout.error = getString(R.string.upass_invalid_code_message)
            }
        }

        initObservers()
        // Requests the first page; currentPage is still 0 here.
        viewModel.getInstitutionList(currentPage)
    }

    private fun initObservers() {
        // Only the two loading states change the UI; every other state is ignored here.
        viewModel.displayState.observe(viewLifecycleOwner) {
            when(it) {
                DisplayState.LOADING_INSTITUTION -> {
                    loadingInstitutions = true
                    // The first page gets a full-screen loading view. Later pages only reveal the
                    // horizontal progress bar, so the existing list stays visible.
                    if(currentPage == 0) {
                        binding.emptyStateLayout.showLoading(R.drawable.box_material, getString(R.string.loading))
                    } else {
                        binding.emptyStateLayout.findViewById<ProgressBar>(CommonR.id.horizontalProgressBar)
                            .visibility = View.VISIBLE
                    }
                }

                // Eligibility checks replace the whole content with the loading view until a
                // result or error arrives.
                DisplayState.VERIFYING_ELIGIBILITY -> {
                    binding.emptyStateLayout.showLoading(R.drawable.box_material, getString(R.string.loading))
                }
                else -> {}
            }
        }

        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            it?.let {
                handleUPassError(it)
            }
        }

        // A null emission shows the generic error screen. Otherwise each page resets the loading
        // flag and hides the paging progress bar before deciding how to show the page.
        viewModel.institutionList.observe(viewLifecycleOwner) { data ->
            data?.let {
                loadingInstitutions = false
                binding.emptyStateLayout.findViewById<ProgressBar>(CommonR.id.horizontalProgressBar)
                    .visibility = View.GONE
                when(data.size) {
                    // An empty first page means nothing can be linked and shows an error whose OK
                    // goes through updateUI. An empty later page only marks the end of paging.
                    0 -> if(currentPage == 0) {
                        showDefaultErrorDialog(getString(R.string.popup_error),
                            getString(R.string.upass_no_associated_institution_found),
                            false)
                    } else {
                        allInstitutionsLoaded = true
                    }
                    // A single institution on page 0 with no code required is selected straight
                    // away, which skips the list and starts verifyEligibility. Otherwise it is
                    // appended like any page.
                    1 -> if(currentPage == 0 && !confHelper.isUPassRegistrationCodeRequired) {
                        optionSelected(data.first())
                    } else {
                        adapter.addAll(data)
                        showInstitutionSelection()
                    }
                    else -> {
                        adapter.addAll(data)
                        showInstitutionSelection()
                    }
                }
            } ?: run {
                showDefaultErrorDialog(null, null)
            }
        }

        viewModel.verificationStatus.observe(viewLifecycleOwner) { data ->
            data?.let {
                // The success screen's button finishes the activity with RESULT_OK.
                binding.emptyStateLayout.show(drawable = R.drawable.check_material,
                    title = getString(R.string.upass_validation_success_title),
                    content = getString(R.string.upass_validation_success_message),
                    errorButtonText = getString(R.string.autoload_done),
                    errorClickListener = { setResultAndClose(Activity.RESULT_OK) })
            } ?: run {
                showDefaultErrorDialog(null, null)
            }
        }
    }

    private fun handleUPassError(bmError: BMError) {
        // Known server error codes each get their own screen. Any other code falls through to the
        // base class handleError.
        when (bmError.code) {
            // account already linked
            7 -> {
                binding.emptyStateLayout.show(drawable = R.drawable.check_material,
                    title = getString(R.string.upass_account_already_linked_title),
                    content = bmError.message,
                    errorButtonText = getString(R.string.autoload_done),
                    errorClickListener = { setResultAndClose(Activity.RESULT_OK) })
            }
            // not eligible
            607028 -> {
                binding.emptyStateLayout.show(drawable = R.drawable.error_material,
                    title = getString(R.string.upass_validation_unsuccessful_title),
                    content = getString(R.string.upass_validation_not_eligible_message),
                    errorButtonText = getString(R.string.ok),
                    errorClickListener = { updateUI() })
            }
            // validation failed
            607026 -> {
                binding.emptyStateLayout.show(drawable = R.drawable.error_material,
                    title = getString(R.string.upass_validation_error_title),
                    content = bmError.message,
                    errorButtonText = getString(R.string.ok),
                    errorClickListener = { updateUI() })
            }
            // invalid registration code
            607047 -> {
                // Returns to the code input with an error and focus on the field; the TextWatcher
                // clears the error on the next edit.
                showRegistrationCodeInput()
                binding.registrationCodeLayout.error = getString(R.string.upass_invalid_code_message)
                binding.registrationCodeLayout.requestFocus()
            }
            else -> {
                handleError(bmError)
            }
        }
    }

    /**
     * Defaults to RESULT_CANCELED and always returns fareMediaId. If the fragment has no activity,
     * nothing happens.
     */
    private fun setResultAndClose(resultCode: Int = Activity.RESULT_CANCELED) {
        activity?.let {
            it.setResult(resultCode, Intent().apply {
                putExtra("fareMediumIdToFocus", fareMediaId)
            })
            it.finish()
        }
    }

    private fun showInstitutionSelection() {
        // Runs only when no institution is selected, so a late page arriving during code entry
        // does not switch the view back to the list.
        if(selectedInstitution == null) {
            binding.emptyStateLayout.showContent()
            binding.emptyStateLayout.findViewById<Group>(CommonR.id.registrationCodeGroup).hide()
            binding.emptyStateLayout.findViewById<LinearDividerRecyclerView>(CommonR.id.recyclerView).show()
            binding.emptyStateLayout.findViewById<ProgressBar>(CommonR.id.horizontalProgressBar).hide()
        }
    }

    private fun showRegistrationCodeInput() {
        binding.emptyStateLayout.showContent()
        binding.emptyStateLayout.findViewById<Group>(CommonR.id.registrationCodeGroup).show()
        binding.emptyStateLayout.findViewById<LinearDividerRecyclerView>(CommonR.id.recyclerView).hide()
        binding.emptyStateLayout.findViewById<ProgressBar>(CommonR.id.horizontalProgressBar).hide()

        // The host activity is cast to UPassValidationActivity to show the chosen institution's
        // name as the title.
        selectedInstitution?.let {
            (activity as UPassValidationActivity).updateTitle(it.name)
        }
    }

    private fun updateUI() {
        // Used by the OK buttons on error screens. In code-required mode with a selection, it
        // performs a back press; otherwise it finishes with RESULT_CANCELED.
        if(confHelper.isUPassRegistrationCodeRequired && selectedInstitution != null) {
            activity?.onBackPressed()
        } else {
            setResultAndClose()
        }
    }

    override fun optionSelected(selection: Institution) {
        this.selectedInstitution = selection

        // With a code required, the user enters it and submits via registerBtn. Otherwise
        // verification starts at once with no code.
        if(confHelper.isUPassRegistrationCodeRequired) {
            showRegistrationCodeInput()
        } else {
            viewModel.verifyEligibility(selection.institutionId, fareMediaUuid)
        }
    }

    fun canGoBack(): Boolean {
        // Returns false after consuming back: it clears the selection and the typed code and shows
        // the list again. It returns true when there is nothing to undo.
        return if(confHelper.isUPassRegistrationCodeRequired && selectedInstitution != null) {
            selectedInstitution = null
            binding.editTextRegistrationCode.setText("")
            showInstitutionSelection()
            false
        } else {
            true
        }
    }

    class InstitutionSelectionAdapter(private val selectionListener: SelectionListener<Institution>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val institutions = mutableListOf<Institution>()

        /**
         * Appends and notifies only the new range; for example, 10 existing plus 5 new items
         * notifies an insert at position 10 with count 5.
         */
        fun addAll(items: List<Institution>) {
            val currentSize = institutions.size
            institutions.addAll(items)
            notifyItemRangeInserted(currentSize, items.size)
        }

        override fun getItemCount(): Int {
            return institutions.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.upass_institution_selection_row, parent, false)
            return InstitutionHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            with(institutions[position]) {
                (holder as InstitutionHolder).institutionName.text = name
                // Reads adapterPosition at click time rather than the bound position, so the
                // selected item matches the row's current place.
                holder.institutionName.setOnClickListener {
                    selectionListener.optionSelected(institutions[holder.adapterPosition])
                }
            }
        }

        class InstitutionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val institutionName: TextView = itemView.findViewById(R.id.institutionName)
        }
    }

    /**
     * All parameters are ignored. An inline error screen is shown instead of a dialog, and OK
     * finishes with RESULT_CANCELED.
     */
    override fun connectionErrorDialog(positiveTextId: Int, enableNegativeAction: Boolean, negativeTextId: Int, finishOnDismiss: Boolean, positiveAction: () -> Unit, negativeAction: () -> Unit) {
        binding.emptyStateLayout.show(State.ERROR,
            R.drawable.error_material,
            getString(R.string.change_password_popup_conErrorTitle),
            getString(R.string.change_password_Popup_con_error_body),
            getString(R.string.ok),
            {
                setResultAndClose()
            }
        )
    }

    /**
     * finishActivity is ignored. Null title or message fall back to default strings, and OK routes
     * through updateUI.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        binding.emptyStateLayout.show(State.ERROR,
            R.drawable.error_material,
            title ?: getString(R.string.popup_error),
            errorMsg ?: getString(R.string.v3_unexpected_error),
            getString(R.string.ok),
            {
                updateUI()
            }
        )
    }
}
