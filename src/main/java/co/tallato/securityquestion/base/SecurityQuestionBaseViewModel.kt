package co.tallato.securityquestion.base

import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import co.tallato.securityquestion.SecurityQuestionAdapter

/**
 * What a security question screen shows: the questions to answer (as their adapter), whether they
 * are loading, the answered questions once valid, and the server's answer to saving them.
 */
abstract class SecurityQuestionBaseViewModel : BaseViewModel() {

    val loadingStateLiveData = MutableLiveData<Boolean>()

    val securityQuestionsAdapterLiveData = MutableLiveData<SecurityQuestionAdapter>()

    val finalQuestionAnswerLiveData = MutableLiveData<ArrayList<SecurityQuestionInfo>>()

    val successLiveData = MutableLiveData<SecurityQuestionsResponse>()

    /** Loads the questions. */
    abstract fun get()

    /** Checks the answers; valid ones arrive in [finalQuestionAnswerLiveData]. */
    abstract fun submit()
}
