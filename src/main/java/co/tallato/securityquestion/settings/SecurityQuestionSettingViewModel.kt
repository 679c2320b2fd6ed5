/*
 * Loads the full security-question catalogue and the user's current questions at the same time,
 * builds a SecurityQuestionAdapter from both, and saves each question-and-answer set that the
 * adapter emits. get() starts the two fetches, and processAllQuestions turns their results into
 * either an error or a published adapter. submit() calls getFinalSecurityQuestionList on that
 * adapter, and each non-empty set that appears on its finalQuestionAnswerSetLiveData goes to
 * update(). Loading, error, success and adapter state all flow through LiveData fields inherited
 * from the base view model.
 */
package co.tallato.securityquestion.settings

import co.tallato.domain.interactor.securityquestions.GetAllSecurityQuestionUseCase
import co.tallato.domain.interactor.securityquestions.UpdateSecurityQuestionUseCase
import co.tallato.domain.interactor.securityquestions.UserSecurityQuestionUseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.securityquestions.UpdateSecurityQuestion
import co.tallato.securityquestion.SecurityQuestionAdapter
import co.tallato.securityquestion.base.SecurityQuestionBaseViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SecurityQuestionSettingViewModel(
    private val userSecurityQuestionUseCase: UserSecurityQuestionUseCase,
    private val getAllSecurityQuestionUseCase: GetAllSecurityQuestionUseCase,
    private val updateSecurityQuestionUseCase: UpdateSecurityQuestionUseCase,
    private val confHelper: ConfHelper
) : SecurityQuestionBaseViewModel() {

    /**
     * Overwritten with the catalogue's securityQuestionDisplayLimit once both fetches succeed; 3
     * holds only until then.
     */
    var questionLimit: Int = 3
        private set
    /**
     * Set to true when the user's fetched list is non-empty, and sent with every update; left
     * unchanged if the user response or its list is null.
     */
    var areQuestionsLinked = false

    override fun get() {
        fetchSecurityQuestions()
    }

    private fun fetchSecurityQuestions() {
        loadingStateLiveData.value = true
        uiScope.launch {
            // Both requests start before either is awaited, so they run concurrently and
            // processing waits for both.
            val getAllSecurityQuestionResult = async {
                getAllSecurityQuestionUseCase.invoke(Unit)
            }
            val getUserSecurityQuestionResult = async {
                userSecurityQuestionUseCase.invoke(Unit)
            }
            processAllQuestions(
                getAllSecurityQuestionResult.await(),
                getUserSecurityQuestionResult.await()
            )
        }
    }

    private fun processAllQuestions(
        getAllQuestionResult: Result<SecurityQuestionsResponse>,
        getUserSecurityQuestionResult: Result<SecurityQuestionsResponse>
    ) {
        when {
            // The catalogue failure is checked first, so when both fetches fail only the
            // catalogue's first error is shown.
            getAllQuestionResult is Result.Failure -> {
                loadingStateLiveData.value = false
                errorLiveData.value = getAllQuestionResult.bmError.first()
                return
            }
            getUserSecurityQuestionResult is Result.Failure -> {
                loadingStateLiveData.value = false
                errorLiveData.value = getUserSecurityQuestionResult.bmError.first()
                return
            }
            // Any other combination, such as a Loading result, falls to the else branch and
            // returns with loading still set to true.
            getAllQuestionResult is Result.Success && getUserSecurityQuestionResult is Result.Success -> {
                val allSecurityQuestionResponse = getAllQuestionResult.data

                // The !! throws if the catalogue data or its display limit is null.
                questionLimit = allSecurityQuestionResponse?.securityQuestionDisplayLimit!!

                val userSecurityQuestionResponse = getUserSecurityQuestionResult.data

                userSecurityQuestionResponse?.securityQuestionInfoList?.let { userSecurityQuestionList ->
                    areQuestionsLinked = !userSecurityQuestionList.isNullOrEmpty()
                }

                // A null user list becomes empty, so the adapter starts with no preselected
                // questions.
                val userSecurityQuestionList =
                    userSecurityQuestionResponse?.securityQuestionInfoList ?: arrayListOf()

                val allSecurityQuestionList =
                    allSecurityQuestionResponse.securityQuestionInfoList ?: arrayListOf()

                val securityQuestionPair = Pair(
                    allSecurityQuestionList,
                    userSecurityQuestionList
                )

                securityQuestionPair.run {
                    loadingStateLiveData.value = false
                    // With an empty catalogue, loading is turned off and no adapter is published.
                    // The adapter receives the limit, then the user list (second), then the
                    // catalogue (first).
                    if (first.isNotEmpty()) {

                        // populate dataset and UI layout
                        val securityQuestionAdapter = SecurityQuestionAdapter(
                            confHelper,
                            questionLimit,
                            second,
                            first
                        )
                        // observe for question and answer list
                        securityQuestionAdapter.finalQuestionAnswerSetLiveData.observeForever {
                            // Null or empty emissions are ignored; each non-empty one both updates
                            // finalQuestionAnswerLiveData and triggers a save.
                            if (!it.isNullOrEmpty()) {
                                finalQuestionAnswerLiveData.value = it
                                // save the chosen questions and answers
                                update(
                                    UpdateSecurityQuestion(
                                        it,
                                        areQuestionsLinked
                                    )
                                )
                            }
                        }
                        // Published only after the observer is attached, so any set the adapter
                        // emits later is handled.
                        securityQuestionsAdapterLiveData.value = securityQuestionAdapter
                    }
                }
            }
            else -> return
        }
    }

    /**
     * Does nothing if no adapter has been published yet, for example before the fetch finishes or
     * when the catalogue was empty.
     */
    override fun submit() {
        securityQuestionsAdapterLiveData.value?.run {
            this.getFinalSecurityQuestionList()
        }
    }

    private fun update(q: UpdateSecurityQuestion) {
        uiScope.launch {
            // A Loading result changes nothing and leaves the loading state as it was.
            when (val result = updateSecurityQuestionUseCase.invoke(q)) {
                is Result.Success -> {
                    loadingStateLiveData.value = false
                    result.data?.let {
                        successLiveData.value = it
                    }
                    // remember that the user has set security questions
                    if (!TallatoSDK.SDKUtility.getIsUserUpdatedSecurityQuestions()) {
                        TallatoSDK.SDKUtility.setIsUserUpdatedSecurityQuestions(true)
                    }
                }
                is Result.Failure -> {
                    loadingStateLiveData.value = false
                    errorLiveData.value = result.bmError.first()
                }
                is Result.Loading -> Unit
            }
        }
    }
}
