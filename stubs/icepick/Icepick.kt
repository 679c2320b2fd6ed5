// Stand-in for Icepick (not served): it saves and restores a target's @State fields through a
// Bundle. The app marks no field with @State, so there is nothing to save or restore.
package icepick

import android.os.Bundle

object Icepick {

    @JvmStatic
    fun <T : Any> saveInstanceState(target: T, state: Bundle?) {}

    @JvmStatic
    fun <T : Any> restoreInstanceState(target: T, state: Bundle?) {}
}
