/*
 * Loads every security question through the use case and publishes a SecurityQuestionAdapter built
 * from them, with the loading flag set while the call runs. The adapter's
 * finalQuestionAnswerSetLiveData is forwarded into finalQuestionAnswerLiveData, so whatever the
 * adapter emits reaches observers of this view model. submit asks the published adapter for its
 * final list. A failure publishes only the first error of the result and clears the loading flag.
 */
package co.tallato.securityquestion.signup

import co.tallato.domain.interactor.securityquestions.GetAllSecurityQuestionUseCase
import co.tallato.domain.model.common.Result
import co.tallato.helpers.ConfHelper
import co.tallato.securityquestion.SecurityQuestionAdapter
import co.tallato.securityquestion.base.SecurityQuestionBaseViewModel
import kotlinx.coroutines.launch

class SecurityQuestionSignUpViewModel(
    private val getAllSecurityQuestionUseCase: GetAllSecurityQuestionUseCase,
    private val confHelper: ConfHelper
) : SecurityQuestionBaseViewModel() {
    override fun get() {
        // This is set on the caller's thread before the coroutine starts, so observers see loading
        // before the use case runs.
        loadingStateLiveData.value = true
        uiScope.launch {
            when (val result = getAllSecurityQuestionUseCase.invoke(Unit)) {
                is Result.Success -> {
                    result.data?.apply {
                        // If the response has no question list, no adapter is published, but
                        // loading is still cleared below.
                        this.securityQuestionInfoList?.let { securityQuestionsResponse ->
                            securityQuestionsAdapterLiveData.setValue(
                                SecurityQuestionAdapter(
                                    confHelper = confHelper,
                                    questionLimit = securityQuestionDisplayLimit!!,
                                    userSelectedQuestions = arrayListOf(),
                                    allQuestions = securityQuestionsResponse
                                ).apply {
                                    // observeForever needs no lifecycle owner, so this forwarding
                                    // runs regardless of any screen's state.
                                    finalQuestionAnswerSetLiveData.observeForever {
                                        finalQuestionAnswerLiveData.setValue(it)
                                    }
                                })
                        }
                    }
                    loadingStateLiveData.value = false
                }
                is Result.Failure -> {
                    // Only the first BMError in the failure's list is shown.
                    errorLiveData.value = result.bmError.first()
                    loadingStateLiveData.value = false
                }
                is Result.Loading -> Unit
            }
        }
    }

    override fun submit() {
        // The null-safe call makes this do nothing until get() has published an adapter.
        securityQuestionsAdapterLiveData.value?.getFinalSecurityQuestionList()
    }
}
