/*
 * Renders a list of Formly form fields in a RecyclerView, handing each item to the first
 * registered delegate that accepts it, then reads and writes field state through whichever view
 * holders are currently attached. Text, dropdown and button events from the delegates go into
 * three PublishSubjects, which the host receives through textChanges, dropdownSelects and
 * buttonClicks. Validation combines each attached ValidatableViewHolder's own check with
 * cross-field equality rules resolved by the inner ManualValidationResolver. View holders are
 * looked up by item id, which is the hash of the field key, so getItemId and
 * getViewHolderWithFormlyKey must hash keys the same way. cleanUp drops the adapter's own button
 * subscription.
 */
package co.tallato.formly.adapter

import android.text.InputFilter
import android.util.Pair
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import co.tallato.CustomerMobileApp
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.formly.adapter.viewholder.InputViewHolder
import co.tallato.formly.adapter.viewholder.LoadingViewHolder
import co.tallato.formly.adapter.viewholder.Validatable
import co.tallato.formly.adapter.viewholder.ValidatableViewHolder
import co.tallato.formly.adapterdelegates.ButtonAdapterDelegate
import co.tallato.formly.adapterdelegates.CheckBoxAdapterDelegate
import co.tallato.formly.adapterdelegates.DatePickerAdapterDelegate
import co.tallato.formly.adapterdelegates.EditTextAdapterDelegate
import co.tallato.formly.adapterdelegates.EmailAdapterDelegate
import co.tallato.formly.adapterdelegates.FormlyDelegatesValidator
import co.tallato.formly.adapterdelegates.MultiLineTextInputAdapterDelegate
import co.tallato.formly.adapterdelegates.MultiSpinnerAdapterDelegate
import co.tallato.formly.adapterdelegates.NumericInputAdapterDelegate
import co.tallato.formly.adapterdelegates.PasswordAdapterDelegate
import co.tallato.formly.adapterdelegates.PhoneAdapterDelegate
import co.tallato.formly.adapterdelegates.SpinnerAdapterDelegate
import co.tallato.formly.adapterdelegates.SwitchAdapterDelegate
import co.tallato.formly.adapterdelegates.TextAdapterDelegate
import co.tallato.formly.validation.ManualValidation
import co.tallato.helpers.ConfHelper
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import javax.inject.Inject
import rx.Observable
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class FormlyAdapter(private val recyclerView: RecyclerView,
                    fragmentManager: FragmentManager?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Validatable {

    /**
     * Current fields in display order; positions index into this list, and setFormlyList replaces
     * its whole contents.
     */
    private val formlies: MutableList<Formly> = mutableListOf()

    /**
     * Shared by most input delegates, including checkbox, date picker and multi-spinner, each
     * emitting the field with its new text.
     */
    private val textChangeSubject = PublishSubject.create<Pair<Formly, String>>()
    private val buttonClickSubject = PublishSubject.create<Formly>()
    /**
     * Fed only by the spinner delegate and exposed through dropdownSelects.
     */
    private val dropdownSelectSubject = PublishSubject.create<Pair<Formly, String>>()

    private val manualValidationResolver = ManualValidationResolver()
    /**
     * Cross-field rules that isManualValid resolves in the order they were added.
     */
    private val manualValidations: MutableList<ManualValidation> = mutableListOf()
    private val subscriptions: CompositeSubscription = CompositeSubscription()

    private val delegatesManager = AdapterDelegatesManager<MutableList<Formly>>()

    @Inject
    lateinit var confHelper: ConfHelper

    @Inject
    lateinit var formlyDelegatesValidator: FormlyDelegatesValidator

    init {
        // Injection must run before the delegates are built, because each one receives confHelper
        // and formlyDelegatesValidator, and reading a lateinit field before it is set throws.
        CustomerMobileApp.getComponent().inject(this)

        // The manager asks delegates in the order they were added and uses the first whose
        // isForViewType accepts the item, so order matters if two delegates accept the same field.
        delegatesManager.addDelegate(EmailAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(NumericInputAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(PasswordAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(SpinnerAdapterDelegate(confHelper, dropdownSelectSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(EditTextAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(PhoneAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(CheckBoxAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))
        // fragmentManager is nullable in the constructor, but the date picker delegate needs it,
        // so a null value throws here during construction.
        delegatesManager.addDelegate(DatePickerAdapterDelegate(confHelper, textChangeSubject, fragmentManager!!, formlyDelegatesValidator))
        delegatesManager.addDelegate(TextAdapterDelegate(confHelper, formlyDelegatesValidator))
        delegatesManager.addDelegate(SwitchAdapterDelegate(confHelper, formlyDelegatesValidator))
        delegatesManager.addDelegate(ButtonAdapterDelegate(confHelper, buttonClickSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(MultiLineTextInputAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))
        delegatesManager.addDelegate(MultiSpinnerAdapterDelegate(confHelper, textChangeSubject, formlyDelegatesValidator))

        // Stable ids let getViewHolderWithFormlyKey find a field's holder with
        // findViewHolderForItemId.
        setHasStableIds(true)

        // Each list names keys whose inputs must hold equal text; "new_password" appears in two
        // rules, so it is compared against both verify_password and confirm_new_password.
        val one = mutableListOf("password", "confirm_password")
        val two = mutableListOf("new_password", "verify_password")
        val three = mutableListOf("email", "confirm_email")
        val four = mutableListOf("new_password", "confirm_new_password")

        addManualValidationList(
                ManualValidation(whichKeys = one),
                ManualValidation(whichKeys = two),
                ManualValidation(whichKeys = three),
                ManualValidation(whichKeys = four))

        // A button click triggers a relayout; the subscription is kept so cleanUp can end it.
        subscriptions.add(buttonClickSubject.subscribe { recyclerView.requestLayout() })
    }

    private fun getViewHolderWithFormly(formly: Formly): FormlyViewHolder? {
        return getViewHolderWithFormlyKey(formly.key)
    }

    private fun getViewHolderWithFormlyKey(key: String?): FormlyViewHolder? {
        // A null key maps to id 0, which matches what getItemId produces for a null key, since
        // hashCode on null yields 0 in Kotlin. Returns null when the holder is not attached or is
        // not a FormlyViewHolder.
        return recyclerView.findViewHolderForItemId((key?.hashCode() ?: 0).toLong()) as? FormlyViewHolder
    }

    /**
     * Compares child keys ignoring case; a field with no children yields false.
     */
    private fun isKeyPresentInChildFormly(formly: Formly, formlyKey: String?): Boolean {
        formly.child?.forEach {
            if (it.key.equals(formlyKey, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    private fun addManualValidationList(vararg validation: ManualValidation) {
        // Appends every element of the vararg array to manualValidations.
        manualValidations += validation
    }

    /**
     * Emits only non-null fields to subscribers.
     */
    fun buttonClicks(): Observable<Formly> =
            buttonClickSubject.asObservable().filter { formly -> formly != null }

    fun cleanUp() {
        // Unsubscribes the button-click relayout while leaving the composite able to accept new
        // subscriptions.
        subscriptions.clear()
    }

    fun disableEmojiInput() {
        // Rejects input whose first character is a surrogate or a symbol, which covers emoji.
        val emojiInputFilter = InputFilter { source, _, _, _, _, _ ->
            if (source.isEmpty()) {
                // An empty source, such as a deletion, is replaced by an empty string, so the edit
                // passes unchanged.
                return@InputFilter ""
            }
            // Only the first character is inspected; a paste such as "a" followed by an emoji
            // passes because 'a' is a letter.
            val type = Character.getType(source[0])
            if (type != Character.SURROGATE.toInt() && type != Character.MATH_SYMBOL.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                // Returning null keeps the source text as typed.
                null
            } else {
                ""
            }
        }
        // Only fields keyed email, email_address or message, ignoring case, receive the filter.
        val targets = mutableListOf<Formly>()
        formlies.forEach {
            if (it.key.equals("email", ignoreCase = true) || it.key.equals("email_address", ignoreCase = true)
                    || it.key.equals("message", ignoreCase = true)) {
                targets += it
            }
        }
        targets.forEach {
            // Holders not currently attached, or of another type, are skipped, so a field scrolled
            // off screen is left without the filter.
            when (val viewHolder = getViewHolderWithFormly(it)) {
                is EmailAdapterDelegate.EmailViewHolder -> viewHolder.restrictEmojiInput(arrayOf(emojiInputFilter))
                is MultiLineTextInputAdapterDelegate.MultiLineTextViewHolder -> viewHolder.restrictEmojiInput(arrayOf(emojiInputFilter))
            }
        }
    }

    override fun enableValidation() {
        // Only attached ValidatableViewHolders are switched to validation mode.
        formlies.forEach {
            (getViewHolderWithFormly(it) as? ValidatableViewHolder)?.enableValidation()
        }
    }

    override fun getItemCount(): Int = formlies.size

    override fun getItemId(position: Int): Long {
        // Must stay consistent with the key hashing in getViewHolderWithFormlyKey, or the lookups
        // return nothing.
        return formlies[position].key.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int =
            delegatesManager.getItemViewType(formlies, position)

    fun dropdownSelects(): Observable<Pair<Formly, String>> {
        return dropdownSelectSubject.asObservable()
    }

    fun isManualValid(applyError: Boolean): Boolean {
        var isValid = true
        // The non-short-circuit 'and' resolves every rule, so each rule can apply its error even
        // after an earlier one fails.
        manualValidations.forEach { manualValidation ->
            isValid = isValid and manualValidationResolver.resolve(manualValidation, applyError)
        }
        return isValid
    }

    override fun isValid(): Boolean {
        var isValid = true
        // Fields whose holder is not attached, or not validatable, are skipped and so count as
        // valid.
        formlies.forEach {
            val viewHolder = getViewHolderWithFormly(it)
            if (viewHolder is ValidatableViewHolder) {
                isValid = isValid and viewHolder.isValid()
            }
        }
        // Manual rules run with applyError set, and 'and' evaluates both sides, so equality errors
        // show even when field checks already failed.
        return isManualValid(true) and isValid
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(formlies, position, holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        delegatesManager.onBindViewHolder(formlies, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegatesManager.onCreateViewHolder(parent, viewType)

    fun setFormlyList(formlyList: MutableList<Formly>) {
        this.formlies.clear()
        // formlyList goes through filterValidFormly before being copied, so the adapter shows
        // whatever that call leaves in the list.
        formlyDelegatesValidator.filterValidFormly(formlyList)
        this.formlies.addAll(formlyList)
        // Rebinds everything, because the list is replaced wholesale.
        notifyDataSetChanged()
    }

    fun setLoading(formlyKey: String, loading: Boolean) {
        formlies.forEach {
            // Matches keys ignoring case; only attached LoadingViewHolders react, and other holder
            // types are ignored.
            if (it.key.equals(formlyKey, ignoreCase = true)) {
                when (val viewHolder = getViewHolderWithFormly(it)) {
                    is LoadingViewHolder -> if (loading) viewHolder.showLoading() else viewHolder.hideLoading()
                }
            }
        }
    }

    fun setValue(formlyKey: String, value: CharSequence?) {
        val targets = mutableListOf<Formly>()
        formlies.forEach {
            // A parent field is also targeted when one of its children carries the key, so a
            // multi-spinner child can be set through its parent's holder.
            val hasChildFormly = isKeyPresentInChildFormly(it, formlyKey)
            if (it.key.equals(formlyKey, ignoreCase = true) || hasChildFormly) {
                targets += it
            }
        }
        targets.forEach {
            when (val viewHolder = getViewHolderWithFormly(it)) {
                is MultiSpinnerAdapterDelegate.MultiSpinnerViewHolder -> {
                    // A child key sets the child value; a key matching the parent itself sets the
                    // parent spinner.
                    if (isKeyPresentInChildFormly(it, formlyKey)) {
                        viewHolder.setChildValue(value.toString())
                    } else {
                        viewHolder.setParentSpinnerValue(value.toString())
                    }
                }
                is InputViewHolder -> {
                    if (it.type == "maskedInput") {
                        // Masked inputs need a non-null value, otherwise this throws.
                        viewHolder.setMaskedText(value!!)
                    } else {
                        viewHolder.editText()?.setText(value)
                        // Puts the cursor at the end of the newly set text.
                        viewHolder.editText()?.setSelection(viewHolder.editText()!!.text.length)
                    }
                }
                is SpinnerAdapterDelegate.SpinnerViewHolder -> {
                    it.data?.allOptions?.let { allOptions ->
                        var selectedPosition = 0
                        for (index in 0 until allOptions.size) {
                            if (value.toString().equals(allOptions[index].id, ignoreCase = true) ||
                                    value.toString().equals(allOptions[index].name, ignoreCase = true)) {
                                selectedPosition = index
                                break
                            }
                        }
                        // Passing false selects without animation.
                        viewHolder.spinner.setSelection(selectedPosition, false)
                    }
                }
            }
        }
    }

    fun textChanges(): Observable<Pair<Formly, String>> {
        return textChangeSubject.asObservable()
    }

    /**
     * Inner so it can use the adapter's getViewHolderWithFormlyKey.
     */
    private inner class ManualValidationResolver {

        /**
         * Returns <code>true</code> if the ManualValidation is valid, else, <code>false</code>.
         * If <code>applyError</code> is <code>true</code>, also then applies validation to adapter.
         * Currently, this only supports equivalence comparison.
         */
        fun resolve(manualValidation: ManualValidation, applyError: Boolean): Boolean {
            // Insertion order is kept, so "last" below means the last key in whichKeys.
            val existentViewHolders = linkedMapOf<String, FormlyViewHolder>()
            manualValidation.whichKeys.forEach {
                val viewHolder = getViewHolderWithFormlyKey(it)
                if (viewHolder != null) {
                    existentViewHolders[it] = viewHolder
                } else {
                    // If any key's holder is missing, the rule passes; a form without
                    // confirm_email, for example, skips the email rule.
                    return true
                }
            }
            return when (manualValidation.criteria) {
                // All input fields must hold the same trimmed text, ignoring case.
                0 -> {
                    var prev: String? = null
                    var isValid = true

                    for (viewHolder in existentViewHolders.values) {
                        if (viewHolder is InputViewHolder) {
                            // Trims every character at or below a space, then compares the text.
                            val curr = viewHolder.editText()?.text.toString().trim { it <= ' ' }
                            // The first input seen becomes the reference; holders that are not
                            // InputViewHolder are not compared.
                            if (prev == null) {
                                prev = curr
                            } else if (!prev.equals(curr, ignoreCase = true)) {
                                isValid = false
                                break
                            }
                        }
                    }

                    var index = 0
                    if (applyError && !isValid) {
                        // Only the final entry gets the error; for keys password and
                        // confirm_password of size 2, index 1 marks confirm_password, and nothing
                        // shows if that holder is not an InputViewHolder.
                        val lastIndex = existentViewHolders.values.size
                        existentViewHolders.values.forEach {
                            if (index == lastIndex - 1 && it is InputViewHolder) {
                                it.equalityError()
                            }
                            index += 1
                        }
                    }
                    isValid
                }
                else -> false
            }
        }
    }
}
