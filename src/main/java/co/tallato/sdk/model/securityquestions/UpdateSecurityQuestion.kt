package co.tallato.sdk.model.securityquestions

import com.google.gson.annotations.SerializedName

/**
 * The user's chosen questions with their answers, to be saved.
 */
data class UpdateSecurityQuestion(

    @SerializedName("security_questions")
    val list: ArrayList<SecurityQuestionInfo>,

    /** True when the user already had questions saved, which these then replace. */
    @SerializedName("linked")
    val linked: Boolean

)
