package co.tallato.use_tickets.passview

import android.view.View

import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Pass

import javax.inject.Inject

/**
 * One row of a pass or fare medium card, built on its own view. rowView is the same view as
 * rootView.
 */
abstract class BaseItemRowHolder(@JvmField val rootView: View) {

    val rowView: View
        get() = rootView

    @Inject
    lateinit var confHelper: ConfHelper

    abstract fun bindPass(pass: Pass, unavailable: Boolean)

    abstract fun bindFareMedium(fareMedium: FareMedium)
}
