/*
 * Runs the settings screen: a list of menu groups supplied by SettingsViewModel, branding and
 * version labels, and an optional report bottom sheet. onViewCreated creates the view model,
 * subscribes to its LiveData, then attaches the list adapter. onResume refreshes user info and the
 * security-question check only when signed in and online, and reloads the menu groups every time.
 * Sign-out is confirmed in a dialog and then shows a progress dialog that cannot be cancelled. A
 * local broadcast receiver dismisses that progress dialog and reloads the menu once the logout
 * call reports completion.
 */
package co.tallato.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.elerts.ElertsUIComponent
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.settings.menu.SettingsMenuAdapter
import co.tallato.widgets.dynamicmenu.MenuClickManager
import co.tallato.widgets.util.createViewModel
import co.tallato.widgets.util.showMaterialDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.fragment_settings_dynamic.*
import java.util.Calendar
import javax.inject.Inject

class SettingsFragment : BaseMvvmFragment(), MenuClickManager {

    private lateinit var viewModel: SettingsViewModel
    private lateinit var settingMenuGroupAdapter: SettingsMenuAdapter
    private lateinit var loginCalendar: Calendar
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter
    /**
     * Only created when the config enables the report SDK; while it stays null,
     * showElertsBottomSheet does nothing.
     */
    private var elertsBottomSheetDialog: BottomSheetDialog? = null
    /**
     * Rebuilt on each sign-out attempt by initProgressIndicator; the receiver reaches it through a
     * null-safe call, so a broadcast that arrives before any sign-out simply skips the dismiss.
     */
    private var progressDialog: MaterialDialog? = null

    override fun shouldUseTaskStack(): Boolean = false

    /**
     * Uses the lateinit viewModel, so it must only be registered after onViewCreated has assigned
     * it, as both registration sites do.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            progressDialog?.dismiss()
            viewModel.loadMenuGroups()
        }
    }

    private fun initMenuList() {
        context?.let {
            settingMenuGroupAdapter = SettingsMenuAdapter(it, this)
            settingsMenuGroupRecyclerView.apply {
                adapter = settingMenuGroupAdapter
            }
        }
    }

    private fun initProgressIndicator() {
        context?.let {
            progressDialog = MaterialDialog.Builder(it)
                    .content(it.getString(R.string.loading))
                    .progress(true, 0)
                    .cancelable(false)
                    .build()
        }
    }

    private fun observeLiveData() {
        // LiveData delivers only once the view owner is started, which comes after onViewCreated,
        // so settingMenuGroupAdapter is initialised by the time this runs.
        viewModel.settingListLiveData.observe(viewLifecycleOwner, Observer { settingModelList ->
            settingMenuGroupAdapter.setMenuGroups(settingModelList)
        })

        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                // Code 50011 reloads the menu and then still falls through to handleError, whereas
                // 50020 shows its own dialog and returns without it; any other code only reaches
                // handleError.
                when (error.code) {
                    50011 -> viewModel.loadMenuGroups()
                }
                when (error.code) {
                    50020 -> {
                        showSessionExpiredError(error.message.orEmpty())
                        return@Observer
                    }
                }
                handleError(error)
            }
        })

        // Fires at most once per view model, because the view model latches
        // securityQuestionsEnforced before emitting.
        viewModel.enforceSecurityQuestionsLiveData.observe(viewLifecycleOwner, Observer {
            startActivity(Intent(activity, SecurityQuestionActivity::class.java))
        })
    }

    private fun registerReceiver() {
        context?.let {
            // The action string must match the one the logout broadcast is sent with, or the
            // progress dialog is never dismissed.
            LocalBroadcastManager.getInstance(it).registerReceiver(broadcastReceiver, IntentFilter("ACTION_LOGOUT_API_CALL_COMPLETED"))
        }
    }

    private fun setupElertBottomSheet() {
        activity?.let {
            val componentInstance = ElertsUIComponent()
            elertsBottomSheetDialog=BottomSheetDialog(it)
            componentInstance.setupElertsBottomSheet(elertsBottomSheetDialog!!,it,this)
            // Opens the report screen straight away when the host activity was launched with the
            // matching navigation extra.
            if(it.intent.hasExtra("navigationToOption")&& it.intent.getStringExtra("navigationToOption") == "elerts_report") {
                componentInstance.startElertsReportActivity(it,this)
            }
        }
    }

    private fun showElertsBottomSheet(){
        activity?.let {
           elertsBottomSheetDialog?.show()
        }
    }

    private fun showSessionExpiredError(errorMsg: String) {
        context?.let {
            MaterialDialog.Builder(it)
                    .title(R.string.popup_error)
                    .content(errorMsg)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .positiveColor(confHelper.dataThemeAccentColor)
                    .onPositive { dialog, _ -> dialog.dismiss() }
                    .show()
        }
    }

    private fun unRegisterReceiver() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadcastReceiver)
        }
    }

    override fun getAttachedActivity(): Activity? {
        return activity
    }

    override fun onActionSheetClicked(actionSheetType: String?) {
        actionSheetType?.let {
            // Matched without regard to case; any other sheet type is ignored.
            if (actionSheetType.equals("elerts_action_sheet", ignoreCase = true))
            {
                showElertsBottomSheet()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_dynamic, container, false)
    }

    /**
     * The pending get-user call is cancelled and the receiver dropped together when the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        viewModel.cleanUp()
        unRegisterReceiver()
        super.onDestroy()
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onLogInInitiated() {
        loginCalendar = Calendar.getInstance()
    }

    override fun onLogOutInitiated() {
        // Built before the confirmation dialog so that progressDialog exists when the positive
        // button shows it.
        initProgressIndicator()
        context?.let {
            showMaterialDialog(it,
                    R.string.settings_popup_logout_confirmation_title,
                    R.string.settings_popup_logout_confirmation_body,
                    R.string.settings_popup_signout,
                    R.string.receipt_popup_cancel,
                    onPos = { dialog, _ ->
                        dialog.dismiss()
                        registerReceiver()
                        progressDialog?.show()
                        val userInfo = TallatoSDK.SDKUtility.getUserInfo()
                        TallatoSDK.logout(activity?.applicationContext)
                        userInfo?.let {
                            // User info is read before logout runs, so the sign-out event is
                            // recorded only if a user was present before the logout call.
                            analyticsPlatformAdapter.signOut(1)
                        }
                    }, onNeg = { dialog, _ -> dialog.dismiss() })
        }

    }

    override fun onMenuItemClicked(item: MenuItem): Boolean {
        // Returning true means the click was consumed by the connection dialog, and false lets the
        // menu handle it. Offline, a null screen or "notifications" gives false, while any other
        // named screen gives true. Online, the result is always false.
        if (!isOnline) {
            // Only these screens can be opened while offline
            return if (
                    item.action?.screen != null &&
                    !(item.action?.screen.equals("acknowledgments", ignoreCase = true) ||
                            item.action?.screen.equals("account_photo", ignoreCase = true) ||
                            item.action?.screen.equals("notifications", ignoreCase = true))) {

                connectionErrorDialog()
                true
            } else {

                false
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        val loggedIn = TallatoSDK.isLoggedIn()
        // Both server refreshes are skipped when signed out or offline.
        if (loggedIn && ApiUtility.internetIsAvailable(activity)) {
            viewModel.checkUserInfo()
            viewModel.checkIfSecurityQuestionsAreAnswered()
        }
        // Runs even when offline, since the menu comes from local config and the sign-in state.
        viewModel.loadMenuGroups()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before observeLiveData, and before the receiver is registered, because
        // both rely on it.
        viewModel = createViewModel { CustomerMobileApp.component.getSettingsViewModel() }
        observeLiveData()
        analyticsPlatformAdapter.settingsScreenDisplayed()
        initMenuList()

        val domain = confHelper.domain
        if (domain != null && domain.region != null) {
            val domainRegion = domain.region
            // Only an exact "EU" region selects the bytetoken label. A missing domain or region
            // falls back to the tallato label.
            if (domainRegion != null && domainRegion.contentEquals("EU")) {
                brandingNameSettingsMenu.setText(R.string.settings_bytetoken)
            } else {
                brandingNameSettingsMenu.setText(R.string.settings_tallato)
            }
        } else {
            brandingNameSettingsMenu.setText(R.string.settings_tallato)
        }
        appNameSettingsMenu.text = String.format(getString(R.string.settings_mobile_app),
                getString(R.string.app_name))

        // Renders as "V 4.97.0 (1129)".
        appVersionSettingsMenu.text = String.format("V %s (%d)", "4.97.0", 1129)
        appVersionSettingsMenu.contentDescription = String.format(getString(R.string.settings_app_version_is), "4.97.0")

        if(confHelper.isElertSdkEnabled){
            setupElertBottomSheet()
        }


        registerReceiver()
    }

    /**
     * Always reports the request as handled, after telling the user there is no connection.
     */
    override fun onWebViewItemRequiresConnection(): Boolean {
        connectionErrorDialog()

        return true
    }

    fun showElertsDialog(isSuccess:Boolean, errorMessage: String?,errorCode: Int?){
        // Needs an attached activity. On failure, errorCode 0 selects the connection message; any
        // other code, including null, uses errorMessage, which must then be non-null.
        val builder=MaterialDialog.Builder(activity!!)
            .title(if (isSuccess)R.string.report_success_pop_up_title else R.string.report_failure_pop_up_title)
            .content(if(isSuccess) getString(R.string.elert_report_success)else if(errorCode==0) getString(R.string.report_connection_error_message) else errorMessage!!)
            .positiveText(R.string.ok)
            .positiveColor(confHelper.dataThemeAccentColor)
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }
        builder.show()
    }

}
