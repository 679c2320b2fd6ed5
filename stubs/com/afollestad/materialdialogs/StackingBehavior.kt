// Stand-in for material-dialogs 0.9 (not served on androidx): see MaterialDialog.kt.
package com.afollestad.materialdialogs

/** When the dialog's buttons stack one above the other (here they keep the AlertDialog's layout). */
enum class StackingBehavior { ADAPTIVE, ALWAYS, NEVER }
