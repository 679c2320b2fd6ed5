package co.tallato.data.securityquestions.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse

interface SecurityQuestionRemoteEntityStore : RemoteEntityStore {
    suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse>
}
