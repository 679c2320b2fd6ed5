/*
 * Builds a bottom sheet with three actions: report a problem, view alerts and place a call. Each
 * button first hides the sheet and then starts its action. setupElertsBottomSheet must run before
 * the dialog is shown, because it inflates the layout, wires the buttons and sets the dialog
 * content. The alerts and report actions reach the Elerts SDK only by class or method name through
 * Util, so the SDK screen is resolved at runtime. When offline, the alerts and report actions stop
 * and show an error only if the host fragment is a SettingsFragment.
 */
package co.tallato.elerts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import co.tallato.sdk.Api.ApiUtility
import co.tallato.settings.SettingsFragment
import co.tallato.widgets.util.Util

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.octa.tallato.R

/**
 * Helper class to house all Elerts UI Component logic
 */
class ElertsUIComponent() {
    /**
     * These three buttons are assigned only in setupElertsBottomSheet, and reading one before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var reportProblem: Button
    private lateinit var viewAlert: Button
    private lateinit var call: Button

    /**
     * The call action takes no fragment, so it skips the connectivity check that the other two
     * actions make.
     */
    private fun setupCallBtnClickListener(callBtnView: Button, elertsBottomSheetDialog: BottomSheetDialog, activity: Activity) {
        callBtnView.setOnClickListener {
            elertsBottomSheetDialog.hide()

            startCallPrompt(activity)
        }
    }
    private fun setupReportClickListener(reportBtnView: Button, elertsBottomSheetDialog: BottomSheetDialog, activity: Activity, fragment: Fragment) {
        reportBtnView.setOnClickListener {
            elertsBottomSheetDialog.hide()

            startElertsReportActivity(activity, fragment)
        }
    }

    private fun setupViewAlertsClickListener(reportBtnView: Button, elertsBottomSheetDialog: BottomSheetDialog, activity: Activity, fragment: Fragment) {
        reportBtnView.setOnClickListener {
            elertsBottomSheetDialog.hide()

            startAlertsActivity(activity, fragment)
        }
    }

    private fun startAlertsActivity(activity: Activity, fragment: Fragment) {
        // The offline check only stops the action when the host is a SettingsFragment. From any
        // other fragment it goes ahead without a connection.
        if (!ApiUtility.internetIsAvailable(activity) && fragment is SettingsFragment) {
            fragment.connectionErrorDialog()
            return
        }
        // The class is looked up by its fully qualified name, and the Intent carries the localized
        // view-alerts string under the "title" key.
        val ecuisdk = Util.getClass("com.elerts.ecsdk.ui.ECUISDK")
        val bundle = Bundle()
        bundle.putString("title", activity.getString(R.string.view_alerts))
        val ecSDK = Intent(activity, ecuisdk)
        ecSDK.putExtras(bundle)
        activity.startActivity(ecSDK)
    }

    private fun startCallPrompt(activity: Activity) {
        Util.invokeECUIUtilMethod("showCallPromptDialog", null, activity)
    }

    fun setupElertsBottomSheet(elertsBottomSheetDialog: BottomSheetDialog, activity: Activity, fragment: Fragment) {
        val layoutInflater = LayoutInflater.from(activity)
        // The layout is inflated with no parent and is attached only by setContentView at the end,
        // after all three buttons are wired.
        val view = layoutInflater.inflate(R.layout.elerts_bottom_sheet, null)
        reportProblem = view.findViewById<View>(R.id.reportBtn) as Button
        setupReportClickListener(reportProblem, elertsBottomSheetDialog, activity, fragment)

        viewAlert = view.findViewById<View>(R.id.viewAlertsBtn) as Button
        setupViewAlertsClickListener(viewAlert, elertsBottomSheetDialog, activity, fragment)

        call = view.findViewById<View>(R.id.callBtn) as Button
        setupCallBtnClickListener(call, elertsBottomSheetDialog, activity)

        elertsBottomSheetDialog.setContentView(view)
    }

    /**
     * This is public, so callers can start reporting without the sheet. It applies the same
     * offline rule as startAlertsActivity.
     */
    fun startElertsReportActivity(activity: Activity, fragment: Fragment) {
        if (!ApiUtility.internetIsAvailable(activity) && fragment is SettingsFragment) {
            fragment.connectionErrorDialog()
            return
        }
        // Registration is called before getOrgs, and both receive the application context.
        Util.regUserAndOrgForECUI(activity.application)
        Util.getOrgs(activity.application, activity, true)
    }
}
