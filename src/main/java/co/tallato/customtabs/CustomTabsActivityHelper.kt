package co.tallato.customtabs

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

/**
 * Helper for opening links in a Custom Tab, with a fallback when that is not possible.
 */
class CustomTabsActivityHelper {

    interface CustomTabFallback {
        /**
         * @param context The Activity that wants to open the Custom Tab.
         * @param uri     The Uri to be opened by the Activity.
         */
        fun openUri(context: Context?, uri: Uri?)
    }

    companion object {

        /**
         * Opens the URL on a Custom Tab if possible. Otherwise falls back to the given fallback.
         * PDF links are opened through the Google Drive viewer using the fallback.
         *
         * @param context          The Activity that wants to open the Custom Tab.
         * @param customTabsIntent a CustomTabsIntent to be used if Custom Tabs is available.
         * @param hyperlink        the link to be opened in a Custom Tab.
         * @param fallback         a CustomTabFallback to be used if Custom Tabs is not available.
         */
        fun openCustomTab(
                context: Context?,
                customTabsIntent: CustomTabsIntent,
                hyperlink: String?,
                fallback: CustomTabFallback?) {
            val packageName = CustomTabsHelper.getPackageNameToUse(context)
            var webUrl = false
            // Stays null when hyperlink is null.
            var uri: Uri? = null
            if (hyperlink != null) {
                // Only links ending in ".pdf" are wrapped in the Drive viewer. A link containing a
                // Drive or Docs host anywhere in the string is left as it is, so it is never
                // wrapped twice.
                if (hyperlink.endsWith(".pdf") && !hyperlink.contains("drive.google.com") && !hyperlink.contains("docs.google.com")) {
                    webUrl = true
                    uri = Uri.parse("https://drive.google.com/viewerng/viewer?embedded=true&url=${Uri.encode(hyperlink)}")
                } else {
                    uri = Uri.parse(hyperlink)
                }
            }

            // A wrapped PDF always goes to the fallback, even when a Custom Tabs browser exists.
            // With a null fallback nothing is opened.
            if (packageName == null || webUrl || uri == null) {
                //if no CT compatible browser was found or if we have a PDF to display, fallback.
                fallback?.openUri(context, uri)
            } else {
                //When a Custom Tabs compatible browser was found we use Custom Tabs
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(context!!, uri!!)
            }

        }
    }
}
