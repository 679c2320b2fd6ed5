/*
 * Tests the SDK session lifecycle with an AppBackend and a LocalBroadcastManager receiver that
 * records the action of each broadcast in order. Logout is expected to send LOGOUT and then
 * ACTION_LOGOUT_API_CALL_COMPLETED. When the server cannot be reached, isAwaitingLogout stays true
 * until a later logout or a new sign-in ends the old session. serverAnswerFor checks this by
 * logging in with the old token and reading the error code. An outage is modelled by stopping the
 * server and restarting it on the same port with the saved state.
 */
package co.tallato.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import backend.BackendServer
import co.tallato.AppBackend
import co.tallato.domain.interactor.authentication.UpdateUser
import co.tallato.domain.interactor.authentication.UpdateUserRequestValues
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.schedulers.Schedulers

/**
 * The session: sign-in stores the user, logout ends the session on the device and on the server
 * (also after an outage), and profile updates reach the stored user.
 */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val backend = AppBackend()
    private val app = backend.app
    /**
     * Actions in the order they were broadcast, compared as a list after logout.
     */
    private val received = mutableListOf<String>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            received.add(intent.action!!)
        }
    }

    @Before
    fun setUp() {
        // the actions the settings and delete-account screens wait for
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("LOGOUT"))
        // One receiver registered under two filters; the single unregisterReceiver in tearDown
        // removes both.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("ACTION_LOGOUT_API_CALL_COMPLETED"))
    }

    @After
    fun tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
        backend.stop()
    }

    /** The code the server answers a session with this token with. */
    private fun serverAnswerFor(token: String): Int? =
        runCatching { TallatoSDK.doLogin(token).toBlocking().single() }.exceptionOrNull()?.let { BMError.fromThrowable(it).code }

    @Test
    fun signInStoresTheUserAndLogoutEndsTheSessionOnTheDeviceAndTheServer() {
        // session returns the token later used to ask the server whether the session still exists.
        val token = backend.session("ann@example.org")
        assertTrue(TallatoSDK.isLoggedIn())
        assertEquals("ann@example.org", TallatoSDK.SDKUtility.getUserInfo()?.email)
        assertEquals(0, TallatoSDK.SDKUtility.getUserInfo()?.mfaEnrollmentStatus)

        TallatoSDK.logout(app)
        assertFalse(TallatoSDK.isLoggedIn())
        assertNull(TallatoSDK.SDKUtility.getUserInfo())
        // The server call finishes after logout returns, so the completion broadcast is waited
        // for.
        AppBackend.waitFor { "ACTION_LOGOUT_API_CALL_COMPLETED" in received }
        // The device-side LOGOUT is broadcast before the server call completes.
        assertEquals(listOf("LOGOUT", "ACTION_LOGOUT_API_CALL_COMPLETED"), received)
        assertFalse(TallatoSDK.isAwaitingLogout(app))
        // A 401 shows the server ended the session.
        assertEquals(401, serverAnswerFor(token))
    }

    @Test
    fun aLogoutThatCannotReachTheServerIsCompletedByTheNextOne() {
        val token = backend.session("ben@example.org")
        // Taken before stopping so the restarted server keeps the same accounts and sessions.
        val state = backend.server.state()
        backend.stop()

        TallatoSDK.logout(app)
        assertFalse(TallatoSDK.isLoggedIn())
        AppBackend.waitFor { "ACTION_LOGOUT_API_CALL_COMPLETED" in received }
        // The completion broadcast still comes after a failed call, but the logout stays pending.
        assertTrue(TallatoSDK.isAwaitingLogout(app))

        // the server is back; the next start logs out again, as the splash screen does
        backend.server = BackendServer.start(backend.port, state)
        // Cleared so the wait below sees the second logout's completion, not the first.
        received.clear()
        TallatoSDK.logout(app)
        AppBackend.waitFor { "ACTION_LOGOUT_API_CALL_COMPLETED" in received }
        assertFalse(TallatoSDK.isAwaitingLogout(app))
        assertEquals(401, serverAnswerFor(token))
    }

    @Test
    fun aSignInAfterALogoutThatCannotReachTheServerEndsTheOldSessionAndKeepsTheNew() {
        val token = backend.session("ben@example.org")
        val state = backend.server.state()
        backend.stop()
        TallatoSDK.logout(app)
        AppBackend.waitFor { "ACTION_LOGOUT_API_CALL_COMPLETED" in received }

        backend.server = BackendServer.start(backend.port, state)
        val newToken = backend.session("cy@example.org")
        // Signing in clears the pending logout.
        assertFalse(TallatoSDK.isAwaitingLogout(app))
        // The old session ends asynchronously after the new sign-in, so this polls.
        AppBackend.waitFor { serverAnswerFor(token) == 401 }
        // A null code means the login succeeded, so the new session is kept.
        assertNull(serverAnswerFor(newToken))
    }

    @Test
    fun profileChangesReachTheStoredUser() {
        backend.session("cy@example.org")
        // Immediate schedulers run the update and deliver its result on the calling thread.
        val updated = UpdateUser(backend.authentication, Schedulers.immediate(), Schedulers.immediate(), app)
            .getLiveData(UpdateUserRequestValues(mapOf("first_name" to "Cyril")))
        AppBackend.waitFor { updated.value is Result.Success }
        assertEquals("Cyril", (updated.value as Result.Success).data?.user?.firstName)
        // The stored user may be written after the use case's success, so this polls.
        AppBackend.waitFor { TallatoSDK.SDKUtility.getUserInfo()?.firstName == "Cyril" }

        // a change made elsewhere arrives with the next refresh
        runBlocking { backend.authentication.updateUserAsync(mutableMapOf("last_name" to "Park")).await() }
        // Refetches the user from the server and stores it, bringing in a change made outside the
        // app.
        TallatoSDK.updateUserInfoDatabase().toBlocking().single()
        assertEquals("Park", TallatoSDK.SDKUtility.getUserInfo()?.lastName)
    }
}
