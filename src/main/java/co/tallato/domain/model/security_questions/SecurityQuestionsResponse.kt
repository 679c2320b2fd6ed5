package co.tallato.domain.model.security_questions

import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo

import com.google.gson.annotations.SerializedName

/**
 * A list of security questions (all that can be chosen, or the user's own) and how many of them
 * a user answers.
 */
data class SecurityQuestionsResponse(

    @SerializedName("security_question_display_limit")
    val securityQuestionDisplayLimit: Int? = null,

    @SerializedName("security_question_info_list")
    val securityQuestionInfoList: ArrayList<SecurityQuestionInfo>? = null

)
