/*
 * Keeps a masked copy of an EditText's content in which the mask characters '9', 'A' and '*' are
 * editable slots shown as '-' and every other mask character is a fixed literal. onTextChanged
 * tells an insertion from a deletion by comparing the new length with the length that
 * beforeTextChanged recorded. It then writes or clears one slot in the maskedText buffer.
 * afterTextChanged rewrites the field from that buffer, and skipNextChange makes the watcher
 * ignore the callback that its own rewrite causes. The field is also refreshed once, the first
 * time focus is gained anywhere under the root view.
 */
package co.tallato.formly.validation

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.jakewharton.rxbinding.view.RxView

class MaskInputFormatter(private val editText: EditText, private val maskFormat: String):TextWatcher {
    /**
     * Zero-based indexes of the slot characters in maskFormat, in ascending order; for example
     * "99-99" gives [0, 1, 3, 4].
     */
    private val editablePositions = mutableListOf<Int>()
    private var maskedText = StringBuilder("")
    /**
     * Number of slots holding a real character; while it is zero, updateEditText empties the field
     * instead of showing the bare mask.
     */
    private var filledCount = 0
    private var previousLength = -1
    private var skipNextChange = false

    /**
     * Regex that a single typed character must match for each kind of slot.
     */
    private val charPatterns = mutableMapOf(
            '9' to "\\d",
            'A' to "[a-zA-Z]",
            '*' to "[a-zA-Z0-9]"
    )

    private val placeholder = '-'
    private var cursorPosition = 0

    init {
        extractEditablePositionFromFormat(maskFormat)
        // Builds the initial buffer with every slot blank; for example "99/99" becomes "--/--".
        maskedText.append(maskFormat.replace("[9A*]".toRegex(), placeholder.toString()))
        // Stays -1 when the mask has no slots.
        cursorPosition = getNextEditablePositionFrom(0)
        setUpFocusListener()
    }

    /**
     * Clears the nearest slot at or before atPosition; when there is none, the cursor moves to
     * atPosition + 1. The count only drops if the slot held a character, so deleting a blank slot
     * again cannot push filledCount below the real number.
     */
    private fun delete(atPosition: Int) {
        val previousEditablePosition = getPreviousEditablePositionFrom(atPosition)
        if (previousEditablePosition < 0) {
            cursorPosition = atPosition + 1
            return
        }

        if (maskedText[previousEditablePosition] != placeholder) {
            maskedText[previousEditablePosition] = placeholder
            filledCount--
        }
        cursorPosition = previousEditablePosition
    }

    private fun extractEditablePositionFromFormat(format: String) {
        var position = 0
        format.toCharArray().forEach {
            // Position is incremented before the check, so position - 1 is the zero-based index.
            position++
            if (it.toString().matches("[9A*]".toRegex())) {
                editablePositions.add(position - 1)
            }
        }
    }

    private fun getNextEditablePositionFrom(position: Int): Int {
        return editablePositions.firstOrNull { it >= position } ?: -1
    }

    private fun getPreviousEditablePositionFrom(position: Int): Int {
        return editablePositions.lastOrNull { it <= position } ?: -1
    }

    /**
     * Writes c into the first slot at or after atPosition if c matches that slot's regex, skipping
     * literals; for example, with mask "99/99" and buffer "12/--", typing '3' at index 2 fills
     * slot 3, giving "12/3-" with the cursor at 4. A rejected character leaves the buffer and
     * cursor unchanged.
     */
    private fun insert(c: Char, atPosition: Int) {
        val nextEditablePosition = getNextEditablePositionFrom(atPosition)
        if (nextEditablePosition < 0) {
            cursorPosition = atPosition
            return
        }

        val pattern = charPatterns[maskFormat[nextEditablePosition]]
        if (pattern != null && c.toString().matches(pattern.toRegex())) {
            if (maskedText[nextEditablePosition] == placeholder) filledCount++
            maskedText[nextEditablePosition] = c
            cursorPosition = (nextEditablePosition + 1).let {
                if (it >= maskFormat.length) maskFormat.length else it
            }
        }
    }

    private fun setUpFocusListener() {
        // Only focus gains pass the filter, and take(1) ends the subscription after the first one.
        RxView.focusChanges(editText.rootView)
                .filter { it }
                .take(1)
                .subscribe {
                    editText.post { updateEditText() }
                }
    }

    private fun updateEditText() {
        // When nothing is filled and the field is already empty, no rewrite is expected, so the
        // flag stays false and the next real edit is not swallowed.
        skipNextChange = filledCount != 0 || editText.text.isNotEmpty()
        if (filledCount == 0) {
            editText.text.clear()
            editText.setSelection(0)
        } else {
            editText.setText(maskedText)
            editText.setSelection(cursorPosition)
        }
    }

    override fun afterTextChanged(finalText: Editable?) {

        // Consumes the callback produced by updateEditText's own setText or clear.
        if (skipNextChange) {
            skipNextChange = false
            return
        }
        // Every user edit ends with the field rewritten from the buffer, which replaces whatever
        // the keyboard inserted.
        updateEditText()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        s?.let {
            previousLength = it.length
        }
    }

    override fun onTextChanged(newText: CharSequence?, start: Int, before: Int, count: Int) {
        if (skipNextChange || newText == null) return

        // A longer text counts as an insertion, and the new character is read at start + before.
        // Equal or shorter text is handled as a deletion.
        if (newText.length > previousLength) {
            val index = start + before
            val newChar = newText[index]
            insert(newChar, index)
        } else {
            // For a backspace over index 4 (start 4, before 1), this targets index 4.
            delete(start + before - 1)
        }
    }

    /**
     * Replaces the whole buffer with value. filledCount becomes the number of ASCII letters and
     * digits in it; for example "12/3-" gives 3. A null value changes nothing.
     */
    fun setExternalValue(value: String?) {
        value?.let {
            maskedText.clear()
            maskedText.append(it)
            filledCount = it.replace("[^A-Za-z0-9]".toRegex(), "").length
            updateEditText()
        }
    }
}
