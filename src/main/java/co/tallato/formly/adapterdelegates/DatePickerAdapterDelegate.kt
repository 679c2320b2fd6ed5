/*
 * Shows a form field as a button holding a date and lets the user change it through a date dialog.
 * The delegate claims a field when the validator's date-picker check accepts it, then inflates the
 * layout into an inner view holder. The view holder shares the delegate's fragment manager and
 * textChanges subject. On bind the button shows today's date; a click opens DatePickerFragment.
 * The picked date is written back to the button and emitted on textChanges, paired with the
 * field's Formly.
 */
package co.tallato.formly.adapterdelegates

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.octa.tallato.R
import rx.subjects.PublishSubject

class DatePickerAdapterDelegate(
    confHelper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val fragmentManager: FragmentManager,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean {
        return formlyDelegatesValidator.datePickerAdapterDelegate(formly)
    }

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder {
        return DatePickerViewHolder(layoutInflater.inflate(
                R.layout.formly_date_picker_item, parent, false
        ), confHelper, fragmentManager)
    }

    /**
     * Inner, so the date listener can reach the outer textChanges subject; confHelper and
     * fragmentManager are passed in explicitly.
     */
    inner class DatePickerViewHolder(
            private val view: View,
            private val confHelper: ConfHelper,
            private val fragmentManager: FragmentManager
    ) : FormlyViewHolder(view) {

        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            // Today's date is only displayed here; nothing goes to textChanges until the user
            // picks a date in the dialog.
            val date = Calendar.getInstance().getTime()
            // The pattern zero-pads month and day, so the third month prints as "03", matching the
            // string later emitted on textChanges.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val strDate = formatter.format(date)
            view.findViewById<Button>(id.formlyDatePickerButton).text = strDate

            // Each bind replaces the click listener, so a recycled holder's listener captures the
            // Formly it is currently bound to.
            view.findViewById<Button>(id.formlyDatePickerButton).setOnClickListener {
                val datePicker = DatePickerFragment()
                // The listener must be set before show, since DatePickerFragment dismisses itself
                // in onCreate when it has none.
                datePicker.setListener(object : DatePickerFragment.OnSetDateListener {
                    override fun onSetDate(date: Date?) {
                        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val strDate = formatter.format(date)
                        view.findViewById<Button>(id.formlyDatePickerButton).text = strDate

                        textChanges.onNext(Pair.create(formly, strDate))
                    }
                })
                // The canonical class name is used as the fragment tag.
                datePicker.show(fragmentManager, DatePickerFragment::class.java.canonicalName)
            }
        }
    }
}
