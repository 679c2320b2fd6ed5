/*
 * Drives a fixed number of security-question rows, each pairing a spinner of questions with an
 * answer field, and collects the chosen questions and answers. Row state lives in adapter-level
 * maps keyed by position: questionMap and answerMap hold the current choices, validationMap
 * records which rows have been checked, and poistionErrorMap gathers error text while
 * validationMode is on. A selection made by the user calls filterQuestions, which drops every
 * chosen question from availableQuestionList and rebinds all rows, so a question picked in one row
 * is not offered in the others. isValid turns on validation mode and rebinds everything; each bind
 * adds that row's errors, and the bind that completes the set announces them together.
 * getFinalSecurityQuestionList runs that check, shows a Toast for repeated question texts, and
 * otherwise publishes the filled-in questions through finalQuestionAnswerSetLiveData.
 */
package co.tallato.securityquestion

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import co.tallato.add_payment_card.Helper.TextWatcherHelper
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.hide
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import co.tallato.sdk.show
import co.tallato.widgets.util.addPrefix
import co.tallato.widgets.util.addSuffix
import co.tallato.widgets.util.announce
import co.tallato.widgets.util.setCursorForEditTextInAccessibilityMode
import kotlinx.android.synthetic.main.item_security_question.view.*
import org.octa.tallato.R

/**
 * questionLimit fixes the row count, and only the first questionLimit entries of
 * userSelectedQuestions seed rows.
 */
class SecurityQuestionAdapter(
    val confHelper: ConfHelper,
    private val questionLimit: Int,
    userSelectedQuestions: List<SecurityQuestionInfo>,
    private var allQuestions: List<SecurityQuestionInfo>,
) :
    RecyclerView.Adapter<SecurityQuestionAdapter.ViewHolder>() {
    /**
     * Questions from allQuestions that are not chosen in any row. Only filterQuestions recomputes
     * it.
     */
    var availableQuestionList = listOf<SecurityQuestionInfo>()
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Chosen question per row position. An unseeded row gets its entry when its spinner first
     * reports a selection, which may be the Select placeholder with id -1.
     */
    val questionMap = mutableMapOf<Int, SecurityQuestionInfo?>()
    /**
     * Answer text per row position. Seeded rows start with an empty string, and the text watcher
     * adds or replaces entries as the user types.
     */
    val answerMap = mutableMapOf<Int, String>()
    /**
     * Stays true until the last row has been bound once; while it is true, each bind hides the row
     * from accessibility for 200 ms.
     */
    var firstTime = true
    /**
     * Set by isValid. While it is true, binds collect errors into poistionErrorMap instead of
     * announcing them one at a time, and the text watcher stops writing to answerMap.
     */
    var validationMode = false
    /**
     * Receives the completed question list once validation and the duplicate check pass.
     */
    val finalQuestionAnswerSetLiveData = MutableLiveData<ArrayList<SecurityQuestionInfo>>()

    //to construct a message error during a validation mode
    var poistionErrorMap = mutableMapOf<Int, String>()
    /**
     * Set from the parent in onCreateViewHolder and used for the duplicate Toast, so at least one
     * row must be created before getFinalSecurityQuestionList runs.
     */
    private lateinit var context: Context
    //Pair(whether the question/answer selected/fail(click next/back),whether the question/answer selected/fail(had an error before))
    val validationMap = mutableMapOf<Int, Pair<Boolean, Boolean>>()

    /**
     * With questionLimit 3 and two seeded questions, questionMap and answerMap get keys 0 and 1,
     * while validationMap gets a false pair for each of 0, 1 and 2.
     */
    init {
        userSelectedQuestions.take(questionLimit).mapIndexed { index, securityQuestionInfo ->
            questionMap[index] = securityQuestionInfo
            answerMap[index] = ""
        }

        (0 until questionLimit).forEach { position ->
            validationMap[position] = false to false
        }
        // Runs before any row is bound, so the first spinners already exclude the seeded
        // questions.
        filterQuestions()
    }

    /**
     * Compares question texts rather than ids, and returns the position of every repeat after its
     * first occurrence. For rows with texts A, B, A the result is [2].
     */
    private fun checkForDuplicateQuestions(): List<Int> {
        val seenQuestions = mutableSetOf<String?>()
        val duplicates = mutableListOf<Int>()
        for ((index, securityQuestionInfo) in questionMap) {
            if (!seenQuestions.add(securityQuestionInfo!!.question))
                duplicates.add(index)
        }
        return duplicates
    }


    /**
     * minus drops every element equal to a chosen question, after nulls are removed. The full
     * refresh then rebinds each row with the new list.
     */
    fun filterQuestions() {
        availableQuestionList = allQuestions.minus(questionMap.values.filterNotNull())
        notifyDataSetChanged()
    }

    /**
     * Switches the spinner, the answer field and the question error label in or out of the
     * accessibility tree together.
     */
    private fun enableAccessibility(itemView: View, isEnable: Boolean) {
        if (isEnable) {
            itemView.spinner.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            itemView.editText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            itemView.selectionDownRequiredLabel.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            itemView.spinner.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            itemView.editText.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            itemView.selectionDownRequiredLabel.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Shows or clears the required-answer error under the row's input layout. The message is also
     * either announced at once or, in validation mode, added to poistionErrorMap.
     */
    private fun validateAnswer(
        holder: ViewHolder,
        view: View,
        position: Int,
    ) {
        // A holder reports -1 (RecyclerView.NO_POSITION) when it is not bound to a current
        // position, and nothing is checked then.
        if (holder.adapterPosition > -1) {
            // Marks the answer as checked, so later binds repeat this check and the text watcher
            // keeps validating even when the field lacks focus.
            validationMap[position] = validationMap[position]?.copy(second = true)!!
            val errorMessage: String?
            val inputLayout = view.textInputLayout
            if (TextUtils.isEmpty(view.editText.text.toString().trim())) {
                errorMessage = String.format(
                    view.context.getString(R.string.sign_up_answer_required),
                    position + 1, //As the position starts from 0 we need to add 1 to avoid confusion
                )
                // In onBindViewHolder validateQuestion runs first and replaces the row's entry, so
                // an answer error is appended after any question error.
                if (validationMode) {
                    poistionErrorMap[position] =
                        (poistionErrorMap[position]
                            ?: "") + String.format(
                            view.context.getString(R.string.sign_up_answer_required),
                            position + 1,
                        )
                } else {
                    view.announceForAccessibility(errorMessage)
                }
            } else {
                errorMessage = null
            }
            inputLayout.error = errorMessage
        }
    }

    /**
     * Shows the required-question label when the row's spinner is still on the placeholder, and
     * hides it otherwise.
     */
    private fun validateQuestion(
        holder: ViewHolder,
        itemView: View,
        position: Int,
    ) {
        if (holder.adapterPosition > -1) {
            validationMap[position] = validationMap[position]?.copy(first = true)!!
            val spinner = itemView.spinner

            // Index 0 is the Select placeholder that onBindViewHolder puts first in every spinner.
            if (spinner.selectedItemPosition == 0) {
                itemView.selectionDownRequiredLabel.text =
                    String.format(
                        itemView.context.getString(R.string.sign_up_security_question_required),
                        position + 1, //As the position starts from 0 we need to add 1 to avoid confusion
                    )
                if (validationMode) {
                    poistionErrorMap[position] =
                        String.format(
                            itemView.context.getString(R.string.sign_up_security_question_required),
                            position + 1, //As the position starts from 0 we need to add 1 to avoid confusion
                        )
                } else {
                    itemView.announceForAccessibility(
                        String.format(
                            itemView.context.getString(R.string.sign_up_security_question_required),
                            position + 1, //As the position starts from 0 we need to add 1 to avoid confusion
                        ),
                    )
                }
                show(itemView.selectionDownRequiredLabel)
            } else {
                hide(itemView.selectionDownRequiredLabel)
            }
        }
    }

    /**
     * Writes each row's answer into its question object before the duplicate check, so the objects
     * in questionMap are changed even when duplicates stop publication.
     */
    fun getFinalSecurityQuestionList(): ArrayList<SecurityQuestionInfo> {
        if (isValid()) {
            val finalList: ArrayList<SecurityQuestionInfo> = arrayListOf()
            (0 until questionLimit).forEach { position ->
                val question = questionMap[position]!!
                question.answer = answerMap[position]!!
                finalList.add(question)
            }
            // For duplicates at [2], the Toast shows one line built with row number 3.
            val duplicateSecurityQuestions = checkForDuplicateQuestions()
            if (duplicateSecurityQuestions.isNotEmpty()) {
                Toast.makeText(
                    context,
                    duplicateSecurityQuestions.joinToString("\n") { index ->
                        context.getString(R.string.sign_up_selected_security_question_duplicate_question, index + 1)
                    },
                    Toast.LENGTH_LONG,
                ).show()
            } else {
                finalQuestionAnswerSetLiveData.value = finalList
            }
        }
        // Callers receive the completed list through finalQuestionAnswerSetLiveData; the value
        // returned here is a new empty list.
        return ArrayList()
    }

    override fun getItemCount() = questionLimit

    /**
     * Check that all [SecurityQuestionInfo] items are valid.
     *
     * @return true if the list is valid and false if the list is invalid.
     */
    fun isValid(): Boolean {
        var isValid = true
        // Marks every row as checked for both question and answer. The refresh then rebinds all
        // rows, which shows their errors and fills poistionErrorMap.
        validationMode = true
        poistionErrorMap.clear()
        (0 until questionLimit).forEach { position ->
            validationMap[position] = true to true
        }
        notifyDataSetChanged()
        // The result comes from the maps alone. An id above -1 rejects rows left on the
        // placeholder, and the size checks reject rows that never got an entry, such as an
        // unseeded row whose answer was never typed.
        isValid =
            answerMap.values.all { it.trim().isNotEmpty() } &&
                questionMap.values.all { (it?.id ?: -1) > -1 } &&
                questionMap.size == questionLimit &&
                answerMap.size == questionLimit
        return isValid
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        // The listeners attached below capture this holder and a per-bind question list, and the
        // holder is kept out of reuse.
        holder.setIsRecyclable(false)
        val itemView = holder.itemView
        // Accessibility is re-enabled after 200 ms by the block at the end of this method.
        if (firstTime) {
            enableAccessibility(itemView, false)
        }
        itemView.labelSecurityQuestion.text =
            itemView.context.getString(R.string.sign_up_security_question).addPrefix("${holder.adapterPosition + 1}. ").addSuffix("*")
        itemView.labelSecurityQuestion.setTextColor(confHelper.backgroundThemeAccentColor)

        // This watcher is added before the answer text is restored below, so the restore also
        // reaches it.
        itemView.editText.addTextChangedListener(object : TextWatcherHelper() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (!validationMode) {
                    // This check skips the restore from answerMap on an unchecked row without
                    // focus. There it would otherwise show an error for an empty answer the user
                    // has not touched yet.
                    if (!itemView.editText.hasFocus() && !validationMap[holder.adapterPosition]!!.second) return
                    answerMap[holder.adapterPosition] = s.toString()
                    validateAnswer(holder, itemView, holder.adapterPosition)
                }
            }
        })
        // Losing focus checks the answer outside validation mode. Gaining focus puts back the "*"
        // on the hint if it is missing.
        itemView.editText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus == false && !validationMode) {
                validateAnswer(holder, itemView, holder.adapterPosition)
            } else if (hasFocus) {
                if (itemView.textInputLayout.hint?.endsWith("*") == false) {
                    itemView.textInputLayout.hint = itemView.textInputLayout.hint.toString().addSuffix("*")
                }
            }
        }

        itemView.context?.setCursorForEditTextInAccessibilityMode(mutableListOf(itemView.editText))
        itemView.editText.setText(answerMap[holder.adapterPosition])
        itemView.textInputLayout.hint = itemView.context.getString(R.string.sign_up_answer).addSuffix("*")

        val adapterQuestions = arrayListOf<SecurityQuestionInfo>()
        // The placeholder has id -1, so a row left on it fails the id check in isValid.
        adapterQuestions.add(SecurityQuestionInfo(-1, itemView.context.getString(R.string.select)))

        val index: Int
        // Only ids of zero or more are pinned at index 1. Otherwise the spinner starts on the "Select"
        // placeholder.
        if ((questionMap[holder.adapterPosition]?.id ?: -1) > -1) {
            // availableQuestionList excludes this row's own choice, so the choice is added back
            // here.
            adapterQuestions.add(questionMap[holder.adapterPosition]!!)
            index = 1
        } else {
            index = 0
        }
        // With allQuestions A, B, C, D, row 0 on B and row 1 on D, row 0 lists Select, B, A, C and
        // starts at index 1.
        adapterQuestions.addAll(availableQuestionList)
        itemView.spinner.adapter =
            object : ArrayAdapter<String>(
                holder.itemView.context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                adapterQuestions.map { it.question },
            ) {
                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val view = super.getDropDownView(position, convertView, parent)

                    // The change is posted so it runs after the adapter has filled the item. The
                    // placeholder then reads its row number to screen readers, and long questions
                    // can wrap.
                    view.post {
                        (view.findViewById<View>(android.R.id.text1) as? TextView)?.let { tv ->
                            if (tv.text.toString().equals(view.context.getString(R.string.select), ignoreCase = true)) {
                                tv.contentDescription = String.format(
                                    view.context.getString(R.string.sign_up_select_security_question_count_voonly),
                                    holder.absoluteAdapterPosition + 1,
                                )
                            }
                            tv.isSingleLine = false
                        }
                    }
                    return view
                }
            }
        // A selection set here still reaches onItemSelected, but onSpinnerTouched stays false, so
        // only questionMap is updated.
        itemView.spinner.setSelection(index)
        // Only selections made by the user (touch or accessibility click) trigger validation
        var onSpinnerTouched = false
        // An accessibility click on the spinner counts as a user selection.
        itemView.spinner.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(
                host: View?,
                eventType: Int,
            ) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    onSpinnerTouched = true
                }
                super.sendAccessibilityEvent(host, eventType)
            }
        })
        // Returning false lets the spinner handle the touch as usual.
        itemView.spinner.setOnTouchListener { v, event ->
            onSpinnerTouched = true
            false
        }

        itemView.spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    spinnerPosition: Int,
                    id: Long,
                ) {
                    // Clearing focus from the answer field can fire its focus listener, which
                    // checks the answer.
                    itemView.editText.clearFocus()

                    val selectedItem = parent?.getItemAtPosition(spinnerPosition).toString()
                    if (selectedItem.equals(itemView.context.getString(R.string.select), ignoreCase = true)) {
                        itemView.spinner.contentDescription = String.format(
                            itemView.context.getString(R.string.sign_up_select_security_question_count_voonly),
                            holder.absoluteAdapterPosition + 1,
                        )
                    } else {
                        itemView.spinner.contentDescription = itemView.context.getString(R.string.sign_up_selected_security_question_voonly, holder.absoluteAdapterPosition + 1, selectedItem)
                    }

                    // Stored on every selection, including programmatic ones, which gives unseeded
                    // rows their questionMap entry.
                    questionMap[holder.adapterPosition] = adapterQuestions[spinnerPosition]
                    if (onSpinnerTouched) {
                        onSpinnerTouched = false
                        validateQuestion(holder, itemView, holder.adapterPosition)
                        // Rebinds every row, so the other spinners drop the newly chosen question
                        // and this row's listeners are set up again.
                        filterQuestions()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    onSpinnerTouched = false
                }
            }

        //To control the showing of error msg for later selected items,
        //we verify it some item is previously selected or not in onBind method
        if ((validationMap[holder.adapterPosition]!!.first)) {
            validateQuestion(holder, itemView, holder.adapterPosition)
            if (itemView.textInputLayout.hint?.endsWith("*") == false) {
                itemView.textInputLayout.hint = itemView.textInputLayout.hint.toString().addSuffix("*")
            }
        }

        // Rows whose answer was checked before show the error again after each rebind.
        if ((validationMap[holder.adapterPosition]!!.second)) {
            validateAnswer(holder, itemView, holder.adapterPosition)
        }

        // Each row bound in validation mode adds an entry, empty if it had no error. Once every
        // row has one, the collected errors are announced in position order.
        if (validationMode) {
            enableAccessibility(itemView, false)
            if (!poistionErrorMap.containsKey(holder.adapterPosition)) {
                poistionErrorMap[holder.adapterPosition] = ""
            }
            // With questionLimit 3 and only row 1 lacking an answer, the map becomes {0: "", 1:
            // required-answer message, 2: ""}, and just that message is announced.
            if (poistionErrorMap.size == itemCount) {
                validationMode = false
                itemView.spinner.clearFocus()
                poistionErrorMap = poistionErrorMap.toSortedMap()
                if (poistionErrorMap.values.any { it.isNotEmpty() }) {
                    announce(
                        itemView.context,
                        poistionErrorMap.values.filter { it.isNotEmpty() }.joinToString("\n"),
                    )
                }
                poistionErrorMap.clear()
            }
            // Brings the row back into the accessibility tree 200 ms after it was hidden above.
            Handler().postDelayed({
                enableAccessibility(itemView, true)
            }, 200L)
        }
        if (firstTime) {
            // Only the bind of the last position ends the first pass. Rows bound before it still
            // get their delayed re-enable.
            if (position == itemCount - 1) {
                firstTime = false
            }
            Handler().postDelayed({
                enableAccessibility(itemView, true)
            }, 200L)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // The only place context is set, which is why the Toast needs at least one created row.
        this.context = parent.context
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_security_question,
                parent,
                false,
            ),
        )
    }
}
