// Stand-in for AboutLibraries' list screen (see ../LibsBuilder.kt): the about header and one row
// a library.
package com.mikepenz.aboutlibraries.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment

class LibsSupportFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (args.getBoolean(ICON_SHOWN)) {
            list.addView(ImageView(context).apply { setImageDrawable(context.applicationInfo.loadIcon(context.packageManager)) })
        }
        list.addView(TextView(context).apply { text = args.getString(APP_NAME) })
        if (args.getBoolean(VERSION_SHOWN)) {
            list.addView(TextView(context).apply { text = context.packageManager.getPackageInfo(context.packageName, 0).versionName })
        }
        val libraries = (args.getIntArray(LIBRARY_NAMES) ?: IntArray(0)).map { getString(it) }
        (if (args.getBoolean(SORTED)) libraries.sorted() else libraries).forEach { name ->
            list.addView(TextView(context).apply { text = name })
        }
        return ScrollView(context).apply { addView(list) }
    }

    companion object {
        internal const val LIBRARY_NAMES = "library_names"
        internal const val ICON_SHOWN = "icon_shown"
        internal const val VERSION_SHOWN = "version_shown"
        internal const val APP_NAME = "app_name"
        internal const val SORTED = "sorted"
    }
}
