// Stand-in for AboutLibraries (com.mikepenz:aboutlibraries, not served): only the members the app
// calls. The libraries listed are those the given string fields define (library_<id>_libraryName),
// under the about header (the app's icon, name and version).
package com.mikepenz.aboutlibraries

import android.os.Bundle
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment
import java.lang.reflect.Field

class LibsBuilder {
    private val arguments = Bundle()

    /** The app's string resource fields, read for library definitions. */
    fun withFields(fields: Array<Field>): LibsBuilder = apply {
        val names = fields.filter { it.name.startsWith("library_") && it.name.endsWith("_libraryName") }
        arguments.putIntArray(LibsSupportFragment.LIBRARY_NAMES, names.map { it.getInt(null) }.toIntArray())
    }

    fun withAboutIconShown(shown: Boolean): LibsBuilder = apply { arguments.putBoolean(LibsSupportFragment.ICON_SHOWN, shown) }

    fun withAboutVersionShown(shown: Boolean): LibsBuilder = apply { arguments.putBoolean(LibsSupportFragment.VERSION_SHOWN, shown) }

    /** The title of the library's own activity; the fragment form has none. */
    fun withActivityTitle(title: String): LibsBuilder = this

    fun withAboutAppName(name: String): LibsBuilder = apply { arguments.putString(LibsSupportFragment.APP_NAME, name) }

    fun withSortEnabled(sort: Boolean): LibsBuilder = apply { arguments.putBoolean(LibsSupportFragment.SORTED, sort) }

    fun supportFragment(): LibsSupportFragment = LibsSupportFragment().apply { arguments = Bundle(this@LibsBuilder.arguments) }
}
