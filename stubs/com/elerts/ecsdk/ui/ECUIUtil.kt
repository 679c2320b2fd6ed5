// Stand-in for the Elerts safety-reporting SDK's helper (com.elerts.ecsdk.ui.ECUIUtil, not
// served), with the methods the app calls by name: the call prompt is a plain dialog, and the
// organizations are taken as read at once.
package com.elerts.ecsdk.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent

object ECUIUtil {

    @JvmStatic
    fun showCallPromptDialog(activity: Activity, argument: Any?) {
        AlertDialog.Builder(activity)
            .setMessage("Call")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** With [openReport], the report screen opens for request code 120. */
    @JvmStatic
    fun getOrgs(application: Application, activity: Activity, openReport: Boolean) {
        if (openReport) {
            activity.startActivityForResult(Intent(activity, ECUISDK::class.java).putExtra("title", "Report"), 120)
        }
    }

    /** The signed-in user and organization that reports are made for; no report leaves this stand-in. */
    @JvmStatic
    fun registerUserAndOrg(application: Application, email: String?, organizationUuid: String?) {}
}
