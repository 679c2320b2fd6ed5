/*
 * Hosts the multi-factor authentication flow: it copies launch extras into a view model, fetches
 * config, then lets the view model's navigationState decide which fragment fills the container.
 * Fragments and the close button post stages, and the navigation observer swaps fragments or pops
 * the back stack. On CLOSE it sets a result keyed by the launch purpose and finishes. The first
 * stage is posted only after config arrives and comes from the launchPurpose extra, and all
 * observers are registered before getMFAConfig is called.
 */
package co.tallato.authentication.mfa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseActivity
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class MultiFactorAuthenticationActivity : BaseActivity() {

    lateinit var viewModel: MultiFactorAuthenticationViewModel

    lateinit var emptyStateLayout: EmptyStateLayout
    lateinit var closeButton: ImageView
    lateinit var titleText: TextView

    /**
     * Pops one fragment while the back stack has entries, so only leaving the first screen falls
     * through to the default back handling.
     */
    override fun onBackPressed() {
        if(supportFragmentManager.backStackEntryCount > 0){
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_factor_authentication)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this@MultiFactorAuthenticationActivity, R.color.orgHeaderBackgroundColor)

        emptyStateLayout = findViewById(R.id.emptyStateLayout)
        closeButton = findViewById(R.id.closeButton)
        titleText = findViewById(R.id.titleText)

        val title = intent?.extras?.getString("title")
        titleText.text = title ?: getString(R.string.two_factor_auth_title)
        // viewModel is assigned further down in onCreate; the lambda reads it only when tapped, by
        // which point it is set.
        closeButton.setOnClickListener {
            viewModel.navigationState.postValue(MFAStages.CLOSE)
        }

        CustomerMobileApp.appComponent.inject(this)

        viewModel = ViewModelProvider(this, createViewModel(MultiFactorAuthenticationViewModel::class.java)).get(MultiFactorAuthenticationViewModel::class.java)
        // Missing extras become empty strings; the extra named verificationCode fills
        // verificationKey, matching the key getLaunchIntent writes.
        viewModel.verificationKey = intent?.getStringExtra("verificationCode") ?: ""
        viewModel.mobileNumber = intent?.getStringExtra("mobileNumber") ?: ""
        viewModel.userUuid = intent?.getStringExtra("userUuid") ?: ""
        viewModel.navigationState.observe(this, { stage ->
            // The launch stage and the status screen are not added to the back stack
            when(stage){
                // The last argument is true only when the stage differs from launchPurpose; for
                // example, launched for VERIFICATION, a later TYPE_SELECTION gives true.
                MFAStages.TYPE_SELECTION -> {
                    replaceFragment(this, MFATypeSelectionFragment.newInstance(), R.id.container, stage != viewModel.launchPurpose)
                }
                MFAStages.ENROLLMENT -> {
                    replaceFragment(this, MFAEnrollmentFragment.newInstance(), R.id.container, stage != viewModel.launchPurpose)
                }
                MFAStages.VERIFICATION -> {
                    replaceFragment(this, MFAVerificationFragment.newInstance(), R.id.container, stage != viewModel.launchPurpose)
                }
                // STATUS never gives true here, and null (no stage yet) falls back to the status
                // screen.
                MFAStages.STATUS, null -> {
                    replaceFragment(this, MFAStatusFragment.newInstance(), R.id.container, stage != viewModel.launchPurpose && stage != MFAStages.STATUS)
                }
                MFAStages.BACK -> {
                    supportFragmentManager.popBackStack()
                }
                MFAStages.CLOSE -> {
                    // The result depends on launchPurpose and on exitState == 1. A successful
                    // VERIFICATION returns the auth_token, and ENROLLMENT returns its code even
                    // when cancelled. Any other purpose sets no result, leaving the platform
                    // default RESULT_CANCELED.
                    when(viewModel.launchPurpose){
                        MFAStages.VERIFICATION ->{
                            if(viewModel.exitState == 1){
                                val result = Intent().apply {
                                    putExtra("launchPurpose", MFAStages.VERIFICATION.code)
                                    putExtra("auth_token", viewModel.authToken)
                                }
                                setResult(Activity.RESULT_OK, result)
                            } else {
                                setResult(Activity.RESULT_CANCELED)
                            }
                        }
                        MFAStages.ENROLLMENT ->{
                            if(viewModel.exitState == 1){
                                val result = Intent().apply {
                                    putExtra("launchPurpose", MFAStages.ENROLLMENT.code)
                                }
                                setResult(Activity.RESULT_OK, result)
                            } else {
                                setResult(Activity.RESULT_CANCELED, Intent().apply { putExtra("launchPurpose", MFAStages.ENROLLMENT.code) })
                            }
                        }
                        else -> {}
                    }
                    finish()
                }
            }
        })
        // Only GETTING_CONFIG shows the loading view; every other state shows the content.
        viewModel.displayState.observe(this, {state->
            when(state){
                MultiFactorAuthenticationViewModel.DisplayState.GETTING_CONFIG ->{
                    emptyStateLayout.showLoading(R.drawable.locked_material, getString(R.string.loading))
                }
                else -> {
                    emptyStateLayout.showContent()
                }
            }
        })

        viewModel.getConfigStatus.observe(this, { mfaConfig ->
                emptyStateLayout.showContent()
                // A missing extra defaults to STATUS (code 4); fromInt throws if the code matches
                // no stage.
                val launchCode = intent?.getIntExtra("launchPurpose", MultiFactorAuthenticationActivity.MFAStages.STATUS.code) ?: MultiFactorAuthenticationActivity.MFAStages.STATUS.code
                val launchStage = MultiFactorAuthenticationActivity.MFAStages.fromInt(launchCode)
                viewModel.launchPurpose = launchStage
                // Posts the launch stage only when no stage exists yet, so a repeated config
                // delivery, for example after the activity is recreated with the same view model,
                // does not reset the flow.
                if (viewModel.navigationState.value == null) {
                    viewModel.navigationState.postValue(launchStage)
                }
        })
        // The error view appears only when contentIfNotHandled returns non-null.
        viewModel.errorData.observe(this, {event ->
            event.contentIfNotHandled?.let {error ->
                emptyStateLayout.showError(R.drawable.error_material, R.string.popup_error, error.message)
            }
        })
        // Called last so that every observer above is already registered when it runs.
        viewModel.getMFAConfig()
    }



    /**
     * code is the value carried in the launchPurpose extra and result. CLOSE and BACK share code
     * 5, and fromInt takes the first match in declaration order. So 5 decodes to CLOSE, and BACK
     * is never produced from a code.
     */
    enum class MFAStages(val code: Int) {
        ENROLLMENT(1),
        TYPE_SELECTION(2),
        VERIFICATION(3),
        STATUS(4),
        CLOSE(5),
        BACK(5);
        companion object{
            fun fromInt(code: Int) = values().first { it.code == code }
        }
    }

    companion object {
        /**
         * Writes the same extra keys that onCreate reads; the optional values default to empty
         * strings.
         */
        fun getLaunchIntent(activity: FragmentActivity, mfaPurpose: MFAStages, verificationKey: String = "", mobileNumber: String = "", userUuid: String = ""): Intent {
            return Intent(activity, MultiFactorAuthenticationActivity::class.java).apply {
                putExtra("launchPurpose", mfaPurpose.code)
                putExtra("verificationCode", verificationKey)
                putExtra("mobileNumber", mobileNumber)
                putExtra("userUuid", userUuid)
            }
        }
    }
}
