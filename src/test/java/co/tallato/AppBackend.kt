/*
 * Sets up, for Robolectric tests, a backend server on the port of the app's API base URL, together
 * with the app's network and data layers made by calling the modules' provide methods directly.
 * The server, the Retrofit instance and the APIs are created with the object. The repositories are
 * made on first use from that same Retrofit, network manager and stores. session chains register,
 * signIn and the SDK login in that order, and the companion's helpers drive the main looper and
 * read the screens the app has started.
 */
package co.tallato

import android.content.Intent
import android.net.Uri
import android.os.Looper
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
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.octa.tallato.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult

/**
 * The backend stand-in on the app's configured address, and the app's APIs and repositories as
 * its Dagger modules build them.
 */
class AppBackend {
    val app = RuntimeEnvironment.getApplication()
    /**
     * The port is read from the app's own base URL string, so the server listens on the port the
     * app's requests use; a URL without an explicit port gives -1.
     */
    val port = Uri.parse(app.getString(R.string.api_base_url)).port
    /**
     * A var: stop() stops whichever server is set when it is called.
     */
    var server: BackendServer = BackendServer.start(port)

    /**
     * One Retrofit, on the network module's OkHttp client, backs every API and remote store below.
     */
    private val retrofit = NetworkModule().let { it.provideRetrofit(app, it.provideOkHttpClient()) }
    private val apis = ApiModule()
    val overtureRestApi = apis.provideOvertureRestApi(retrofit)
    private val coroutineOvertureApi = apis.provideCoroutineOvertureApi(retrofit)
    private val appModule = AppModule(app)
    private val remote = RemoteEntityStoreModule()
    private val local = LocalEntityStoreModule()
    private val repositories = RepositoryModule()
    private val networkManager = NetworkManager(app)

    /**
     * Lazy, like every repository here: built on the first read and the same instance returned
     * after.
     */
    val authentication by lazy {
        repositories.provideAuthenticationRepository(remote.provideAuthenticationRemoteEntityStore(
            apis.provideAccountRestApi(retrofit), overtureRestApi, app, apis.provideCoroutineAccountApi(retrofit),
            coroutineOvertureApi, IdentifiersRepository(app)))
    }
    val fareMedia by lazy {
        repositories.provideFareMediumRepository(networkManager,
            remote.provideFareMediumRemoteEntityStore(app, overtureRestApi, coroutineOvertureApi, appModule.provideSharedPreferences()),
            local.provideFareMediumLocalEntityStore(appModule.provideSharedPreferences(), appModule.provideGson()))
    }
    val payments by lazy {
        repositories.providePaymentsRepository(networkManager,
            remote.providePaymentsRemoteEntityStore(app, overtureRestApi, coroutineOvertureApi), local.providePaymentsLocalEntityStore())
    }
    val notifications by lazy {
        repositories.provideNotificationRepository(networkManager,
            remote.provideNotificationRemoteEntityStore(app, overtureRestApi, coroutineOvertureApi),
            local.provideNotificationLocalEntityStore(app, local.provideNotificationDbHelper(app)))
    }
    val photos by lazy {
        repositories.provideUserPhotoRepository(networkManager,
            remote.provideUserPhotoRemoteEntityStore(app, overtureRestApi, coroutineOvertureApi),
            local.provideUserPhotoLocalEntityStore(app, local.provideUserPhotoDbHelper(app)))
    }
    /**
     * The six pass repositories below share this one remote store and the device store under it,
     * each built on the first read of any of them.
     */
    private val passesStore by lazy { remote.providePassesRemoteEntityStore(app, overtureRestApi, coroutineOvertureApi) }
    private val deviceStore by lazy { local.providePassesLocalEntityStore(app) }
    val passes by lazy { repositories.providePassesRepository(networkManager, passesStore, deviceStore) }
    val transfers by lazy { repositories.provideTransferPassRepository(networkManager, passesStore, deviceStore) }
    val sending by lazy { repositories.provideSendPassRepository(networkManager, passesStore, deviceStore) }
    val credits by lazy { repositories.provideCreditPassRepository(networkManager, passesStore, deviceStore) }
    val history by lazy { repositories.provideTicketHistoryRepository(networkManager, passesStore, deviceStore) }
    val receipts by lazy { repositories.provideResendReceiptRepository(networkManager, passesStore, deviceStore) }
    val manage by lazy {
        repositories.provideManageRepository(remote.provideManageRemoteEntityStore(app, overtureRestApi, coroutineOvertureApi))
    }

    /**
     * Runs sign-up to completion on the calling thread with fixed names and an empty mobile
     * number, returning the use case's result unchecked.
     */
    fun register(email: String, password: String) = runBlocking {
        RegisterNewUserUseCase(authentication, BmErrorHandler())(SignUpRequestValue(mutableMapOf(
            "email" to email, "password" to password, "first_name" to "Ann", "last_name" to "Lee", "mobile" to "")))
    }

    fun signIn(email: String, password: String) = runBlocking {
        GetOAuthTokenUseCase(authentication, BmErrorHandler())(SignInRequestValue(mutableMapOf<String, Any>(
            "email" to email, "password" to password, "login_type" to "email")))
    }

    /** Registers, signs in and starts the session as the sign-in screen does; returns the token. */
    fun session(email: String): String {
        register(email, "secret-1")
        // An error Result fails here with a ClassCastException and a missing token with a
        // NullPointerException, so a test stops at the step that went wrong.
        val token = (signIn(email, "secret-1") as Result.Success<SignInResponse>).data!!.oauthToken!!
        // single() on the blocking view waits for the login and fails unless it emits exactly one
        // item.
        TallatoSDK.doLogin(token).toBlocking().single()
        return token
    }

    fun stop() = server.stop()

    companion object {
        /** Runs the main looper (where posted values and local broadcasts arrive) until the condition holds (15 s: a loaded machine is slow to instrument the classes a first answer loads). */
        fun waitFor(condition: () -> Boolean) {
            // A condition that comes true after 200 ms is checked about 20 times, each miss idling
            // the main looper and sleeping 10 ms. The condition is tested before the deadline, so
            // a success just past 15 s still passes.
            val end = System.currentTimeMillis() + 15000
            while (!condition()) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }

        /**
         * The next started screen that [matches]. The screens started are queued app-wide, and the
         * home's tabs ask for the location permission (a screen of its own) when they lay out.
         */
        fun started(matches: (Intent) -> Boolean): Intent =
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.first(matches)

        // Compares the component's class name, so implicit intents, which have no component, never
        // match.
        fun started(screen: Class<*>): Intent = started { it.component?.className == screen.name }

        // Reads the separate queue of screens started for a result. As in started, intents passed
        // over on the way are taken off their queue, and an exhausted queue makes first throw
        // NoSuchElementException.
        fun startedForResult(screen: Class<*>): IntentForResult =
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivityForResult }
                .first { it.intent.component?.className == screen.name }
    }
}
