/*
 * Builds a shared feature-toggle screen with a switch, a feature name from the host activity's
 * "title" extra, a description and an optional mobile-number row with an edit button. Subclasses
 * override the switch and edit-button hooks, which do nothing by default, and push text in through
 * setDescription and setAndDisplayMobileInformation. Each view access goes through requireView, so
 * those members work only between onViewCreated and onDestroyView.
 */
package co.tallato.base

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.widgets.util.hide

abstract class BaseFeatureToggleFragment : BaseMvvmFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(org.octa.tallato.R.layout.fragment_base_feature_toggle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.featureNameTextView)
            .text = activity?.intent?.extras?.getString("title")

        requireView().findViewById<Button>(R.id.editButton).setOnClickListener {
            onEditButtonClicked(it)
        }

        // Tints the switch once for its starting state, since the listener below fires only on
        // later changes.
        updateSwitchColor()
        requireView().findViewById<SwitchCompat>(R.id.switchCompat)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                updateSwitchColor()
                // Setting switchState to a different value also reaches this listener, so the
                // track is recoloured and the hook runs for programmatic changes too.
                onSwitchCheckedChange(buttonView, isChecked)
            }
    }


    /**
     * Tints the switch track according to its checked state.
     */
    private fun updateSwitchColor() {
        // context?.run skips tinting when the fragment has no context; inside the block, this is
        // the Context used to resolve the grey colour.
        context?.run {
            requireView().findViewById<SwitchCompat>(R.id.switchCompat)
                .trackTintList =
                if (requireView().findViewById<SwitchCompat>(R.id.switchCompat).isChecked) {
                    // Checked uses the accent colour from confHelper; unchecked uses warm_grey.
                    ColorStateList.valueOf(confHelper.accentThemeBacgroundColor)
                } else {
                    ColorStateList.valueOf(
                        ContextCompat.getColor(this, org.octa.tallato.R.color.warm_grey)
                    )
                }
        }
    }

    open fun onSwitchCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {

    }

    /**
     * Reads and writes the switch itself, so it keeps no state of its own and needs the view to
     * exist.
     */
    var switchState: Boolean
        get() = requireView().findViewById<SwitchCompat>(R.id.switchCompat).isChecked
        set(value) {
            requireView().findViewById<SwitchCompat>(R.id.switchCompat).isChecked =
                value
        }

    open fun onEditButtonClicked(view: View) {
    }

    open fun setAndDisplayMobileInformation(mobileNumber: String, editButtonText: String) {
        val mobileDetailGroup = requireView().findViewById<Group>(R.id.mobileDetailGroup)
        mobileDetailGroup.visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.mobileNumberTextView)
            .text = mobileNumber
        requireView().findViewById<Button>(R.id.editButton).text = editButtonText

        // An empty label hides the edit button; this method never shows it again, so a later call
        // with non-empty text only sets the label.
        if(editButtonText.isEmpty()){
            requireView().findViewById<Button>(R.id.editButton).hide()
        }


    }

    fun setDescription(featureDescription: String) {
        requireView().findViewById<AppCompatTextView>(R.id.featureDescriptionTextView)
            .text = featureDescription
    }


    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
