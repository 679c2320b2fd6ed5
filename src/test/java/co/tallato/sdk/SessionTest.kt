package co.tallato.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import backend.BackendServer
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RemoteEntityStoreModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.interactor.authentication.UpdateUser
import co.tallato.domain.interactor.authentication.UpdateUserRequestValues
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.schedulers.Schedulers

/**
 * The session: sign-in stores the user, logout ends the session on the device and on the server
 * (also after an outage), and profile updates reach the stored user.
 */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val port get() = Uri.parse(app.getString(R.string.api_base_url)).port
    private lateinit var server: BackendServer
    private lateinit var authentication: AuthenticationRepository
    private val received = mutableListOf<String>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            received.add(intent.action!!)
        }
    }

    @Before
    fun setUp() {
        server = BackendServer.start(port)
        TallatoSDK.init(app)
        val network = NetworkModule()
        val retrofit = network.provideRetrofit(app, network.provideOkHttpClient())
        val apis = ApiModule()
        authentication = RepositoryModule().provideAuthenticationRepository(RemoteEntityStoreModule().provideAuthenticationRemoteEntityStore(
            apis.provideAccountRestApi(retrofit), apis.provideOvertureRestApi(retrofit), app,
            apis.provideCoroutineAccountApi(retrofit), apis.provideCoroutineOvertureApi(retrofit), IdentifiersRepository(app)))
        // the actions the settings and delete-account screens wait for
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("LOGOUT"))
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("ACTION_LOGOUT_API_CALL_COMPLETED"))
    }

    @After
    fun tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
        server.stop()
    }

    /** Registers, signs in and starts the session as the sign-in screen does; returns the token. */
    private fun session(email: String): String = runBlocking {
        RegisterNewUserUseCase(authentication, BmErrorHandler())(SignUpRequestValue(mutableMapOf(
            "email" to email, "password" to "secret-1", "first_name" to "Ann", "last_name" to "Lee", "mobile" to "")))
        val signedIn = GetOAuthTokenUseCase(authentication, BmErrorHandler())(SignInRequestValue(mutableMapOf<String, Any>(
            "email" to email, "password" to "secret-1", "login_type" to "email")))
        val token = (signedIn as Result.Success<SignInResponse>).data!!.oauthToken!!
        TallatoSDK.doLogin(token).toBlocking().single()
        token
    }

    /** Runs the main looper (where local broadcasts and posted values arrive) until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The code the server answers a session with this token with. */
    private fun serverAnswerFor(token: String): Int? =
        runCatching { TallatoSDK.doLogin(token).toBlocking().single() }.exceptionOrNull()?.let { BMError.fromThrowable(it).code }

    @Test
    fun signInStoresTheUserAndLogoutEndsTheSessionOnTheDeviceAndTheServer() {
        val token = session("ann@example.org")
        assertTrue(TallatoSDK.isLoggedIn())
        assertEquals("ann@example.org", TallatoSDK.SDKUtility.getUserInfo()?.email)
        assertEquals(0, TallatoSDK.SDKUtility.getUserInfo()?.mfaEnrollmentStatus)

        TallatoSDK.logout(app)
        assertFalse(TallatoSDK.isLoggedIn())
        assertNull(TallatoSDK.SDKUtility.getUserInfo())
        waitFor { "ACTION_LOGOUT_API_CALL_COMPLETED" in received }
        assertEquals(listOf("LOGOUT", "ACTION_LOGOUT_API_CALL_COMPLETED"), received)
        assertFalse(TallatoSDK.isAwaitingLogout(app))
        assertEquals(401, serverAnswerFor(token))
    }

    @Test
    fun aLogoutThatCannotReachTheServerIsCompletedByTheNextOne() {
        val token = session("ben@example.org")
        val state = server.state()
        server.stop()

        TallatoSDK.logout(app)
        assertFalse(TallatoSDK.isLoggedIn())
        waitFor { "ACTION_LOGOUT_API_CALL_COMPLETED" in received }
        assertTrue(TallatoSDK.isAwaitingLogout(app))

        // the server is back; the next start logs out again, as the splash screen does
        server = BackendServer.start(port, state)
        received.clear()
        TallatoSDK.logout(app)
        waitFor { "ACTION_LOGOUT_API_CALL_COMPLETED" in received }
        assertFalse(TallatoSDK.isAwaitingLogout(app))
        assertEquals(401, serverAnswerFor(token))
    }

    @Test
    fun profileChangesReachTheStoredUser() {
        session("cy@example.org")
        val updated = UpdateUser(authentication, Schedulers.immediate(), Schedulers.immediate(), app)
            .getLiveData(UpdateUserRequestValues(mapOf("first_name" to "Cyril")))
        waitFor { updated.value is Result.Success }
        assertEquals("Cyril", (updated.value as Result.Success).data?.user?.firstName)
        waitFor { TallatoSDK.SDKUtility.getUserInfo()?.firstName == "Cyril" }

        // a change made elsewhere arrives with the next refresh
        runBlocking { authentication.updateUserAsync(mutableMapOf("last_name" to "Park")).await() }
        TallatoSDK.updateUserInfoDatabase().toBlocking().single()
        assertEquals("Park", TallatoSDK.SDKUtility.getUserInfo()?.lastName)
    }
}
