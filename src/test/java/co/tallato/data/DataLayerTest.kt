package co.tallato.data

import android.net.Uri
import android.preference.PreferenceManager
import backend.BackendServer
import co.tallato.data.net.manager.NetworkManager
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.AppModule
import co.tallato.di.modules.LocalEntityStoreModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RemoteEntityStoreModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.interactor.fare_medium.RemoveFareMediumUseCase
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.domain.repository.FareMediumRepository
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The repositories and Retrofit clients as the app's modules build them, against the backend
 * stand-in on the app's configured address.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var authentication: AuthenticationRepository
    private lateinit var fareMedia: FareMediumRepository
    private lateinit var payments: PaymentsRepository

    @Before
    fun setUp() {
        server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
        TallatoSDK.init(app)
        val appModule = AppModule(app)
        val network = NetworkModule()
        val retrofit = network.provideRetrofit(app, network.provideOkHttpClient())
        val apis = ApiModule()
        val remote = RemoteEntityStoreModule()
        val repositories = RepositoryModule()
        val networkManager = NetworkManager(app)
        authentication = repositories.provideAuthenticationRepository(remote.provideAuthenticationRemoteEntityStore(
            apis.provideAccountRestApi(retrofit), apis.provideOvertureRestApi(retrofit), app,
            apis.provideCoroutineAccountApi(retrofit), apis.provideCoroutineOvertureApi(retrofit), IdentifiersRepository(app)))
        fareMedia = repositories.provideFareMediumRepository(networkManager,
            remote.provideFareMediumRemoteEntityStore(app, apis.provideOvertureRestApi(retrofit),
                apis.provideCoroutineOvertureApi(retrofit), appModule.provideSharedPreferences()),
            LocalEntityStoreModule().provideFareMediumLocalEntityStore(appModule.provideSharedPreferences(), appModule.provideGson()))
        payments = repositories.providePaymentsRepository(networkManager,
            remote.providePaymentsRemoteEntityStore(app, apis.provideOvertureRestApi(retrofit), apis.provideCoroutineOvertureApi(retrofit)),
            LocalEntityStoreModule().providePaymentsLocalEntityStore())
    }

    @After
    fun tearDown() = server.stop()

    private fun register(email: String, password: String) = runBlocking {
        RegisterNewUserUseCase(authentication, BmErrorHandler())(SignUpRequestValue(mutableMapOf(
            "email" to email, "password" to password, "first_name" to "Ann", "last_name" to "Lee", "mobile" to "")))
    }

    private fun signIn(email: String, password: String) = runBlocking {
        GetOAuthTokenUseCase(authentication, BmErrorHandler())(SignInRequestValue(mutableMapOf<String, Any>(
            "email" to email, "password" to password, "login_type" to "email")))
    }

    /** Registers, signs in and starts the session as the sign-in screen does. */
    private fun session(email: String) {
        register(email, "secret-1")
        val token = (signIn(email, "secret-1") as Result.Success<SignInResponse>).data!!.oauthToken!!
        TallatoSDK.doLogin(token).toBlocking().single()
    }

    @Test
    fun signInGivesATokenOnlyForTheRegisteredPassword() {
        assertTrue(register("ann@example.org", "secret-1") is Result.Success)
        val again = register("ann@example.org", "other") as Result.Failure
        assertEquals(102, again.bmError.first().code)

        val signedIn = signIn("ann@example.org", "secret-1") as Result.Success
        assertNotNull(signedIn.data?.oauthToken)
        val wrong = signIn("ann@example.org", "secret-2") as Result.Failure
        assertEquals(401, wrong.bmError.first().code)
    }

    @Test
    fun profileUpdatesComeBackFromTheServer() = runBlocking {
        session("ben@example.org")
        assertEquals("ben@example.org", TallatoSDK.doLogin(TallatoSDK.SDKUtility.getAuthToken()).toBlocking().single().data.user.email)

        val update = authentication.updateUserAsync(mutableMapOf("first_name" to "Benedict", "company_name" to "")).await()
        assertTrue(update.errors.isEmpty())
        val profile = authentication.getUserAsync().await().data.user
        assertEquals("Benedict", profile.firstName)
        assertEquals("Lee", profile.lastName)
    }

    @Test
    fun fareMediaComeWithTheServerTimeAndStayForOfflineUse() {
        session("cy@example.org")
        server.state().issueFareMedium("cy@example.org", "Commute card", 1250, false)

        val online = fareMedia.getFareMediums(false, emptyMap()).toBlocking().single()
        assertEquals(listOf("Commute card"), online.map { it.nickname })
        assertEquals(1250, online.first().storedValue)
        val clockDifference = PreferenceManager.getDefaultSharedPreferences(app).getInt("server_time_diff", -1)
        assertTrue(clockDifference in 0..5000)

        server.stop()
        assertEquals(online.map { it.uuid }, fareMedia.getFareMediums(true, emptyMap()).toBlocking().single().map { it.uuid })
        server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
    }

    @Test
    fun serverErrorsReachTheCallerAsTheirCodes() = runBlocking {
        session("dee@example.org")
        val removed = RemoveFareMediumUseCase(fareMedia, BmErrorHandler())(RemoveFareMediumUseCase.RemoveFareMediumRequestValue("no-such-card"))
        assertEquals(404, (removed as Result.Failure).bmError.first().code)

        val deleted = payments.deletePaymentMethod("no-such-method").toBlocking().toIterable().iterator()
        val error = runCatching { deleted.next() }.exceptionOrNull()!!
        assertEquals(404, BMError.fromThrowable(error).code)
    }
}
