package co.tallato.sdk.model.securityquestions

/**
 * The user's chosen questions with their answers, to be saved.
 */
data class UpdateSecurityQuestion(

    val list: ArrayList<SecurityQuestionInfo>,

    /** True when the user already had questions saved, which these then replace. */
    val linked: Boolean

)
