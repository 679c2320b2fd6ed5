package co.tallato.customtabs

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService

/**
 * Finds the browser that opens links in a Custom Tab.
 */
object CustomTabsHelper {

    /**
     * The package of the default browser when it supports Custom Tabs, else of the first browser
     * that does; null when none does (or without a context).
     */
    fun getPackageNameToUse(context: Context?): String? {
        val packageManager = context?.packageManager ?: return null
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val defaultBrowser = packageManager.resolveActivity(viewIntent, 0)?.activityInfo?.packageName
        val supporting = packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }
            .filter { packageName ->
                val serviceIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName)
                packageManager.resolveService(serviceIntent, 0) != null
            }
        return if (defaultBrowser != null && defaultBrowser in supporting) defaultBrowser else supporting.firstOrNull()
    }
}
