// Stand-in for the trip-planner library's LocaleUtils (the library is absent): the app keeps the
// device's locale, so the context is used as it is.
package de.talnolor.app

import android.content.Context

object LocaleUtils {
    @JvmStatic
    fun setupLocale(context: Context): Context = context
}
