/*
 * Wraps the platform DatePickerDialog in a DialogFragment and hands the chosen date to a listener
 * set from outside. onCreateDialog injects confHelper and builds the dialog on today's date, with
 * this fragment as its date-set callback. onDateSet turns the picker's fields into a Date and
 * forwards it. The listener lives only in memory, so it must be set before the fragment is shown.
 */
package co.tallato.formly.adapterdelegates

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import co.tallato.CustomerMobileApp
import co.tallato.helpers.ConfHelper
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmField
import org.octa.tallato.R

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    @JvmField
    var confHelper: ConfHelper? = null

    private var listener: OnSetDateListener? = null

    /**
     * Only year, month and day are replaced, so the result keeps the current time of day. The
     * month is zero-based in both the picker and Calendar, so it passes through unchanged.
     */
    private fun getDateFromDatePicker(datePicker: DatePicker): Date {
        val day = datePicker.dayOfMonth
        val month = datePicker.month
        val year = datePicker.year

        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        return calendar.time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A picker the system re-created has no listener to take the date, so it closes.
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Injection fills confHelper each time the dialog is built.
        CustomerMobileApp.component.inject(this)
        val now = Calendar.getInstance()
        val year = now[Calendar.YEAR]
        val month = now[Calendar.MONTH]
        val day = now[Calendar.DAY_OF_MONTH]

        // activity!! throws if the fragment is not attached when the dialog is created.
        val datePickerDialog = DatePickerDialog(
                activity!!, R.style.CustomDialog, this, year, month, day
        )
        // The minimum is one second before now, so today stays selectable while every earlier day
        // is blocked.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        return datePickerDialog
    }

    override fun onDateSet(datePicker: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
        // With no listener the picked date is dropped.
        listener?.onSetDate(getDateFromDatePicker(datePicker))
    }

    /**
     * Held only in memory, so a fragment recreated by the system has no listener, and closes.
     */
    fun setListener(listener: OnSetDateListener?) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnSetDateListener {
        fun onSetDate(date: Date?)
    }
}
