package co.tallato.securityquestion

/**
 * Told by [UserSecurityQuestionChecker] when the signed-in user has no security questions.
 */
interface SecurityQuestionCheckListener {
    fun onEmpty()
}
