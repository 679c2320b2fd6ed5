package co.tallato.voucher_redeem.widgets

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

import co.tallato.add_payment_card.Helper.TextWatcherHelper

/**
 * A voucher code typed one character a cell: a filled cell moves the focus to the next, and the
 * listener hears when every cell is filled.
 */
class VoucherCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Told when the last empty cell is filled. */
    interface VoucherCodeCompletionListener {
        fun onComplete()
    }

    private var completionListener: VoucherCodeCompletionListener? = null
    private val cells = mutableListOf<EditText>()

    init {
        orientation = HORIZONTAL
    }

    fun setCompletionListner(listener: VoucherCodeCompletionListener) {
        completionListener = listener
    }

    /** Shows [count] empty cells. */
    fun updateItemCount(count: Int) {
        removeAllViews()
        cells.clear()
        repeat(count) { index ->
            val cell = EditText(context).apply {
                gravity = Gravity.CENTER
                filters = arrayOf(InputFilter.LengthFilter(1), InputFilter.AllCaps())
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                addTextChangedListener(object : TextWatcherHelper() {
                    override fun afterTextChanged(s: Editable?) {
                        if (s.isNullOrEmpty()) return
                        if (index + 1 < cells.size) cells[index + 1].requestFocus()
                        if (cells.all { it.text.isNotEmpty() }) completionListener?.onComplete()
                    }
                })
            }
            cells.add(cell)
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** The code typed so far, the cells' characters in order. */
    fun getValue(): String = cells.joinToString("") { it.text.toString() }

    /** Empties every cell and puts the focus on the first. */
    fun clear() {
        cells.forEach { it.text.clear() }
        focus()
    }

    /** Puts the focus on the first empty cell. */
    fun focus() {
        (cells.firstOrNull { it.text.isEmpty() } ?: cells.lastOrNull())?.requestFocus()
    }
}
