package co.tallato.data

import android.net.Uri
import backend.BackendServer
import co.tallato.data.net.manager.NetworkManager
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.LocalEntityStoreModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RemoteEntityStoreModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.sdk.post_body.PutDefaultPaymentMethod
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The saved payment methods through the app's payments repository, against the backend stand-in on
 * the app's configured address.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var authentication: AuthenticationRepository
    private lateinit var payments: PaymentsRepository

    @Before
    fun setUp() {
        server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
        TallatoSDK.init(app)
        val network = NetworkModule()
        val retrofit = network.provideRetrofit(app, network.provideOkHttpClient())
        val apis = ApiModule()
        val remote = RemoteEntityStoreModule()
        val repositories = RepositoryModule()
        authentication = repositories.provideAuthenticationRepository(remote.provideAuthenticationRemoteEntityStore(
            apis.provideAccountRestApi(retrofit), apis.provideOvertureRestApi(retrofit), app,
            apis.provideCoroutineAccountApi(retrofit), apis.provideCoroutineOvertureApi(retrofit), IdentifiersRepository(app)))
        payments = repositories.providePaymentsRepository(NetworkManager(app),
            remote.providePaymentsRemoteEntityStore(app, apis.provideOvertureRestApi(retrofit), apis.provideCoroutineOvertureApi(retrofit)),
            LocalEntityStoreModule().providePaymentsLocalEntityStore())
    }

    @After
    fun tearDown() = server.stop()

    /** Registers, signs in and starts the session as the sign-in screen does. */
    private fun session(email: String) = runBlocking {
        RegisterNewUserUseCase(authentication, BmErrorHandler())(SignUpRequestValue(mutableMapOf(
            "email" to email, "password" to "secret-1", "first_name" to "Ann", "last_name" to "Lee", "mobile" to "")))
        val signedIn = GetOAuthTokenUseCase(authentication, BmErrorHandler())(SignInRequestValue(mutableMapOf<String, Any>(
            "email" to email, "password" to "secret-1", "login_type" to "email")))
        TallatoSDK.doLogin((signedIn as Result.Success<SignInResponse>).data!!.oauthToken!!).toBlocking().single()
    }

    private fun list(): PaymentMethods = payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!

    /** The ids of every listed method, of any kind, that is marked as the default. */
    private fun defaults(methods: PaymentMethods): List<String?> =
        methods.cards.filter { it.default }.map { it.uuid } +
            methods.paypalList.filter { it.default }.map { it.token } +
            methods.storedWallets!!.wallets.filter { it.default }.map { it.uuid }

    @Test
    fun addedCardsAreListedOneIsMadeTheDefaultAndOneDeleted() = runBlocking {
        session("fay@example.org")
        val added = payments.addV2PaymentMethodAsync(PostPaymentMethod("4111111111111111", "07", "2027", "Work")).await()
        assertEquals(listOf("Work"), added.data.paymentMethods!!.cards.map { it.nickname })
        payments.addV2PaymentMethodAsync(PostPaymentMethod("5500000000000004", "12", "2030", "Home")).await()

        val listed = list()
        assertEquals(listOf("Work", "Home"), listed.cards.map { it.nickname })
        assertEquals(listOf("1111", "0004"), listed.cards.map { it.lastFour })
        assertEquals(listOf("Visa", "MasterCard"), listed.cards.map { it.typeName })
        assertEquals(listOf("07/2027", "12/2030"), listed.cards.map { it.expirationDate })
        val (work, home) = listed.cards
        assertEquals(listOf(work.uuid), defaults(listed))

        payments.saveDefaultPaymentMethod(PutDefaultPaymentMethod(home.uuid!!)).toBlocking().single()
        assertEquals(listOf(home.uuid), defaults(list()))

        payments.deletePaymentMethod(work.uuid!!).toBlocking().single()
        assertEquals(listOf(home.uuid), list().cards.map { it.uuid })
    }

    @Test
    fun aCardNumberTheServerRefusesReachesTheCallerAsItsCode() = runBlocking {
        session("gus@example.org")
        val error = runCatching {
            payments.addV2PaymentMethodAsync(PostPaymentMethod("4111", "07", "2027")).await()
        }.exceptionOrNull()!!
        assertEquals(400, BMError.fromThrowable(error).code)
        assertEquals(emptyList<Any>(), list().cards)
    }
}
