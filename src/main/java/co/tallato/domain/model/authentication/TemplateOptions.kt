package co.tallato.domain.model.authentication

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A form field's label and validation rules, read from the formly JSON, whose keys are camel case.
 */
@Keep
@Parcelize
data class TemplateOptions(

    @SerializedName("label")
    var label: String?,

    @SerializedName("required")
    var required: Boolean?,

    @SerializedName("maxLength")
    var maxLength: Int?,

    @SerializedName("minLength")
    var minLength: Int?,

    /**
     * A regular expression the whole text must match.
     */
    @SerializedName("pattern")
    var pattern: String?

) : Parcelable
