/*
 * Decides which row delegate shows a Formly field, each check taking a possibly null field and
 * answering yes or no. Inputs, plain or masked, are split by key into email, password and phone,
 * and also into numeric (by optionsTypes) and message; any other input is a plain text field. The
 * other types map one to one, and selects are split by whether they have a child. The delegates
 * call these checks, and filterValidFormly combines all of them to drop fields no delegate shows.
 */
package co.tallato.formly.adapterdelegates

import co.tallato.domain.model.authentication.Formly
import javax.inject.Inject

/**
 * Which row kind shows a Formly field, by its type (and, for text inputs, its key).
 */
class FormlyDelegatesValidator @Inject constructor() {

    /**
     * Matched against the field's key, not its type.
     */
    private val emailKeys = setOf(Formly.EMAIL_KEY, Formly.CONFIRM_EMAIL_KEY, Formly.EMAIL_ADDRESS_KEY)
    private val passwordKeys = setOf(Formly.PASSWORD_KEY, Formly.CONFIRM_PASSWORD_KEY, Formly.NEW_PASSWORD_KEY,
        Formly.VERIFY_PASSWORD_KEY, Formly.CONFIRM_NEW_PASSWORD_KEY)
    private val phoneKeys = setOf(Formly.MOBILE_KEY, Formly.PHONE_KEY)

    /**
     * Masked inputs are routed exactly like plain ones; a null field is never an input.
     */
    private fun isInput(formly: Formly?) = formly?.type == Formly.INPUT_TYPE || formly?.type == Formly.MASKED_INPUT_TYPE

    /** Removes the fields that no row kind shows. */
    fun filterValidFormly(formlies: MutableList<Formly>) {
        // Edits the list in place and keeps a field if any check accepts it. Every input stays
        // because the plain text check catches the rest, so only null or unknown types drop out;
        // for example, a select stays and an unrecognized type is removed.
        formlies.retainAll { formly ->
            listOf(::editTextAdapterDelegate, ::emailAdapterDelegate, ::passwordAdapterDelegate, ::phoneAdapterDelegate,
                ::numericInputAdapterDelegate, ::multiLineTextAdapter, ::datePickerAdapterDelegate, ::spinnerAdapterDelegate,
                ::multiSpinnerAdapterDelegate, ::checkBoxAdapterDelegate, ::switchAdapterDelegate, ::buttonAdapterDelegate,
                ::textAdapterDelegate).any { it(formly) }
        }
    }

    fun emailAdapterDelegate(formly: Formly?) = isInput(formly) && formly?.key in emailKeys

    fun passwordAdapterDelegate(formly: Formly?) = isInput(formly) && formly?.key in passwordKeys

    fun phoneAdapterDelegate(formly: Formly?) = isInput(formly) && formly?.key in phoneKeys

    /** An input whose optionsTypes include "number". */
    fun numericInputAdapterDelegate(formly: Formly?) = isInput(formly) && formly?.optionsTypes?.contains("number") == true

    /**
     * An input whose key is MESSAGE gets the multi-line row.
     */
    fun multiLineTextAdapter(formly: Formly?) = isInput(formly) && formly?.key == Formly.MESSAGE

    /** Any other input. */
    fun editTextAdapterDelegate(formly: Formly?) = isInput(formly) && !emailAdapterDelegate(formly) &&
        !passwordAdapterDelegate(formly) && !phoneAdapterDelegate(formly) && !numericInputAdapterDelegate(formly) &&
        !multiLineTextAdapter(formly)

    /**
     * The remaining type checks compare the type alone and need no key.
     */
    fun datePickerAdapterDelegate(formly: Formly?) = formly?.type == Formly.DATE_PICKER_TYPE

    /** A select whose choice has a second select under it (its child field). */
    fun multiSpinnerAdapterDelegate(formly: Formly?) = formly?.type == Formly.SELECT_TYPE && !formly.child.isNullOrEmpty()

    /**
     * The counterpart of multiSpinnerAdapterDelegate: a null or empty child means a single
     * spinner, so every select matches exactly one of the two.
     */
    fun spinnerAdapterDelegate(formly: Formly?) = formly?.type == Formly.SELECT_TYPE && formly.child.isNullOrEmpty()

    fun checkBoxAdapterDelegate(formly: Formly?) = formly?.type == Formly.CHECKBOX_TYPE

    fun switchAdapterDelegate(formly: Formly?) = formly?.type == Formly.SWITCH_TYPE

    fun buttonAdapterDelegate(formly: Formly?) = formly?.type == Formly.BUTTON_TYPE

    fun textAdapterDelegate(formly: Formly?) = formly?.type == Formly.TEXT_TYPE
}
