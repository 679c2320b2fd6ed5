package co.tallato.sdk.model.securityquestions

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A security question, and the user's answer once the form has set it.
 */
@Parcelize
data class SecurityQuestionInfo(

    @SerializedName("id")
    val id: Int,

    @SerializedName("question")
    val question: String,

    @SerializedName("answer")
    var answer: String? = null

) : Parcelable {

    /**
     * The same question whatever its answer: id and text match. So `minus()` still takes a chosen,
     * answered question out of the list of all questions.
     */
    override fun equals(other: Any?): Boolean =
        other is SecurityQuestionInfo && id == other.id && question == other.question

    override fun hashCode(): Int = 31 * id + question.hashCode()
}
