/*
 * Describes one field of a server-defined form in Formly's JSON shape. Gson fills it from the
 * serialized names, and Parcelize lets a tree of fields pass between Android components. Each
 * field's key names its value and its type chooses how it is shown, both matched against the
 * companion constants. child holds nested fields; it has no serialized-name annotation, so Gson
 * maps it by its own name.
 */
package co.tallato.domain.model.authentication

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Keep stops shrinking from renaming these properties, which Gson reads by reflection. Gson builds
 * this class without its constructor, so a missing defaultValue or child becomes null, not false
 * or an empty list.
 */
@Keep
@Parcelize
data class Formly(

    @SerializedName("key")
    var key: String,

    @SerializedName("type")
    var type: String,

    @SerializedName("templateOptions")
    var templateOptions: TemplateOptions,

    @SerializedName("optionsTypes")
    var optionsTypes: List<String>?,

    @SerializedName("defaultValue")
    var defaultValue: Boolean? = false,

    @SerializedName("data")
    var data: SelectData?,

    var child: List<Formly>? = arrayListOf()

) : Parcelable {

    /**
     * The type constants are compared with type and the others with key, so each must match the
     * server's string exactly, case included; SHIPPING, for example, is "Shipping".
     */
    companion object {
        const val TEXT_TYPE = "text"
        const val INPUT_TYPE = "input"
        const val DATE_PICKER_TYPE = "datepicker"
        const val SELECT_TYPE = "select"
        const val SWITCH_TYPE = "switch"
        const val BUTTON_TYPE = "button"
        const val CHECKBOX_TYPE = "checkbox"
        const val MASKED_INPUT_TYPE = "maskedInput"

        const val SIGN_UP_KEY = "sign_up"
        const val FIRST_NAME_KEY = "first_name"
        const val LAST_NAME_KEY = "last_name"
        const val COMPANY_NAME = "company_name"
        const val ADDRESS_LINE_1 = "address_line1"
        const val ADDRESS_LINE_2 = "address_line2"
        const val CITY = "city"
        const val COUNTRY = "country"
        const val POSTAL_CODE = "postal_code"
        const val STATE = "state"
        const val EMAIL_ADDRESS_KEY = "email_address"
        const val MOBILE_KEY = "mobile"
        const val NEW_PASSWORD_KEY = "new_password"
        const val CONFIRM_NEW_PASSWORD_KEY = "confirm_new_password"

        const val PHONE_KEY = "phone"
        const val VERIFY_PASSWORD_KEY = "verify_password"
        const val PASSWORD_KEY = "password"
        const val USERNAME_KEY = "username"
        const val EMAIL_KEY = "email"
        const val CONFIRM_EMAIL_KEY = "confirm_email"
        const val CONFIRM_PASSWORD_KEY = "confirm_password"
        const val UPDATE_KEY = "update"
        const val DELETE_KEY = "delete_account"
        const val RESET_PASSWORD_KEY = "reset_password"
        const val CHANGE_PASSWORD_KEY = "change_password"
        const val NATIVE_APP_SUPPORT = "app_support_submit"

        const val VOUCHER_CODE = "voucher_code"
        const val SHIPPING = "Shipping"
        const val MESSAGE = "message"
        const val MULTI_SELECT = "multi_select"

        /**
         * This key is distinct from DELETE_KEY, "init_delete_account" against "delete_account".
         */
        const val INIT_DELETE_KEY = "init_delete_account"
    }
}
