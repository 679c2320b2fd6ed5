package co.tallato.domain.model.authentication

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * The choices of a select field, read from the formly JSON. A value matches an option by id or by
 * name.
 */
@Keep
@Parcelize
data class SelectData(

    @SerializedName("allOptions")
    var allOptions: List<Option>?

) : Parcelable {

    @Keep
    @Parcelize
    data class Option(

        @SerializedName("id")
        var id: String?,

        @SerializedName("name")
        var name: String?

    ) : Parcelable
}
