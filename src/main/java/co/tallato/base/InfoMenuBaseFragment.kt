/*
 * Adds an info menu item whose action view opens the subclass's about dialog. When
 * setOptionsMenuEnabled(true) is called before onViewCreated, the about dialog is also shown once
 * on the first resume after the view is created, but only if SharedPreferences has no true flag
 * under getScreenName(). After showing it, the flag is stored so later visits skip it.
 */
package co.tallato.base

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import javax.inject.Inject

import org.octa.tallato.R

abstract class InfoMenuBaseFragment() : BaseMvvmFragment() {

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /***
     * Set to true to check in [onViewCreated] whether the about popup is shown on first open
     */
    private var optionsMenuEnabled = false

    /**
     * Decided in onViewCreated and cleared after the dialog is shown, so one view shows it at most
     * once.
     */
    private var showPopupOnFirstOpen = false

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.run { this.inflate(R.menu.menu_info, menu) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val infoMenuItem = menu!!.findItem(R.id.info)
        // The action view is replaced on every prepare, so the icon, its tint and the click
        // listener are set again each time.
        infoMenuItem.setActionView(R.layout.menu_item_page_info_layout)
        val infoImageView = infoMenuItem.actionView.findViewById<ImageView>(R.id.infoImageView)
        infoImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_info_filled))
        infoImageView.imageTintList = ColorStateList.valueOf(confHelper.getHeaderThemePrimaryTextColor())
        infoImageView.contentDescription = resources.getString(R.string.info_image_description)
        infoMenuItem.actionView.setOnClickListener { this.showAboutScreenDialog() }
    }

    override fun onResume() {
        super.onResume()
        if (showPopupOnFirstOpen) {
            showAboutScreenDialog()
            // Stores true under the screen name, so shouldShowPopupOnFirstOpen returns false from
            // then on.
            sharedPreferences.edit().putBoolean(getScreenName(), true).apply()
            showPopupOnFirstOpen = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (optionsMenuEnabled) {
            // When optionsMenuEnabled is false, showPopupOnFirstOpen stays as it was and the flag
            // is not checked.
            showPopupOnFirstOpen = shouldShowPopupOnFirstOpen()
        }
    }

    fun setOptionsMenuEnabled(optionsMenuEnabled: Boolean) {
        this.optionsMenuEnabled = optionsMenuEnabled
    }

    /**
     * A missing key reads as false, so a screen never marked counts as a first visit.
     */
    open fun shouldShowPopupOnFirstOpen() = !sharedPreferences.getBoolean(getScreenName(), false)

    /**
     * Returns the screen name to be used as key for [SharedPreferences] to check if first time visitor and whether to
     * show popup on first open
     */
    abstract fun getScreenName(): String

    abstract fun showAboutScreenDialog()
}
