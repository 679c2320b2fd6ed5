// Stand-in for material-dialogs 0.9 (not served on androidx): see MaterialDialog.kt.
package com.afollestad.materialdialogs

enum class DialogAction { POSITIVE, NEUTRAL, NEGATIVE }
