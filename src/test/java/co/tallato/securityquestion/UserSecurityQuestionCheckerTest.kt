/*
 * Assembles the security-question use case by hand from the app's dependency-injection modules and
 * wraps it in UserSecurityQuestionChecker, against the app held by AppBackend. Every REST API
 * comes from one shared Retrofit instance. The first test checks that the checker stays silent
 * while signed out, then calls the listener once a session exists. The second registers a user
 * with one answered question, signs the SDK in and reads the questions back through the same use
 * case. Each test builds its own AppBackend and stops it afterwards.
 */
package co.tallato.securityquestion

import android.os.Looper
import co.tallato.AppBackend
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.ConfigModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RemoteEntityStoreModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.interactor.securityquestions.UserSecurityQuestionUseCase
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Whether the signed-in user still has to choose security questions (the organization uses them),
 * asked of the backend stand-in through the app's modules.
 */
@RunWith(RobolectricTestRunner::class)
class UserSecurityQuestionCheckerTest {
    private val backend = AppBackend()
    private val app = backend.app
    /**
     * A single Retrofit instance built from the module's own OkHttp client; all four APIs below
     * come from it.
     */
    private val retrofit = NetworkModule().let { it.provideRetrofit(app, it.provideOkHttpClient()) }
    /**
     * The nesting follows the dependencies: the four APIs feed the remote entity store, the store
     * feeds the repository, and the repository feeds the use case.
     */
    private val useCase = ApiModule().let { apis ->
        UserSecurityQuestionUseCase(RepositoryModule().provideSecurityQuestionRepository(
            RemoteEntityStoreModule().provideSecurityQuestionRemoteEntityStore(app, apis.provideAccountRestApi(retrofit),
                apis.provideOvertureRestApi(retrofit), apis.provideCoroutineAccountApi(retrofit),
                apis.provideCoroutineOvertureApi(retrofit))), BmErrorHandler())
    }
    private val checker = UserSecurityQuestionChecker(ConfHelper(app, ConfigModule().provideConf()), useCase)
    /**
     * Counts onEmpty calls; the listener below is its only writer.
     */
    private var told = 0
    private val listener = object : SecurityQuestionCheckListener {
        override fun onEmpty() { told++ }
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun aUserWithoutSecurityQuestionsIsToldToChooseThem() {
        checker.checkIfEmpty(listener)
        // Draining the main looper lets any posted callback run first, so the zero below means no
        // call was made rather than one still pending.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("signed out: not asked", 0, told)

        // Once a session exists the check has to reach the server, so the test polls until exactly
        // one onEmpty call has arrived instead of idling once.
        backend.session("kim@example.org")
        checker.checkIfEmpty(listener)
        AppBackend.waitFor { told == 1 }
    }

    @Test
    fun theQuestionsChosenAtSignUpAreTheUsersWithoutTheirAnswers() = runBlocking {
        // Registers with a single question, id 4, answered "Elm Road", so the later read can show
        // whether the answer comes back.
        RegisterNewUserUseCase(backend.authentication, BmErrorHandler())(SignUpRequestValue(mutableMapOf(
            "email" to "lou@example.org", "password" to "secret-1",
            "security_questions" to listOf(SecurityQuestionInfo(4, "Your first school?", "Elm Road")))))
        val token = (GetOAuthTokenUseCase(backend.authentication, BmErrorHandler())(SignInRequestValue(mutableMapOf<String, Any>(
            "email" to "lou@example.org", "password" to "secret-1", "login_type" to "email"))) as Result.Success<SignInResponse>)
            .data!!.oauthToken!!
        // Signing the SDK in with the issued token makes the use-case call below run as this user.
        TallatoSDK.doLogin(token).toBlocking().single()

        val questions = (useCase(Unit) as Result.Success<SecurityQuestionsResponse>).data!!.securityQuestionInfoList!!
        // Only the id and text are compared; assertNull then checks directly that no answer came
        // back from the server.
        assertEquals(listOf(SecurityQuestionInfo(4, "Your first school?")), questions)
        assertNull(questions.single().answer)
    }
}
