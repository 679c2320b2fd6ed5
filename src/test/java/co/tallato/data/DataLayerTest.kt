/*
 * End-to-end tests of the app's repositories and network clients against the server AppBackend
 * runs, with no screen involved. Each test registers an account or opens a session through
 * AppBackend, adds data to the server state where needed, then calls a repository, use case or SDK
 * helper and checks the Result, the data returned or what was stored on the device. The offline
 * test stops the server, reads from the device cache, then starts a new server on the same port so
 * tearDown still has one to stop.
 */
package co.tallato.data

import android.preference.PreferenceManager
import backend.BackendServer
import co.tallato.AppBackend
import co.tallato.domain.interactor.fare_medium.RemoveFareMediumUseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.sdk.TallatoSDK
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The repositories and Retrofit clients as the app's modules build them, against the backend
 * stand-in on the app's configured address.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun signInGivesATokenOnlyForTheRegisteredPassword() {
        assertTrue(backend.register("ann@example.org", "secret-1") is Result.Success)
        // Registering the same email again returns a Failure with code 102 rather than throwing.
        val again = backend.register("ann@example.org", "other") as Result.Failure
        assertEquals(102, again.bmError.first().code)

        val signedIn = backend.signIn("ann@example.org", "secret-1") as Result.Success
        assertNotNull(signedIn.data?.oauthToken)
        val wrong = backend.signIn("ann@example.org", "secret-2") as Result.Failure
        // A wrong password gives a Failure carrying the server's 401, not an exception and not a
        // token.
        assertEquals(401, wrong.bmError.first().code)
    }

    @Test
    fun profileUpdatesComeBackFromTheServer() = runBlocking {
        backend.session("ben@example.org")
        assertEquals("ben@example.org", TallatoSDK.SDKUtility.getUserInfo()?.email)

        val update = backend.authentication.updateUserAsync(mutableMapOf("first_name" to "Benedict", "company_name" to "")).await()
        assertTrue(update.errors.isEmpty())
        // Fetched from the server again, not echoed from the update; the last name comes back
        // unchanged because the update did not send it.
        val profile = backend.authentication.getUserAsync().await().data.user
        assertEquals("Benedict", profile.firstName)
        assertEquals("Lee", profile.lastName)
    }

    @Test
    fun fareMediaComeWithTheServerTimeAndStayForOfflineUse() {
        backend.session("cy@example.org")
        backend.server.state().issueFareMedium("cy@example.org", "Commute card", 1250, false)

        // The first argument is false here and true after the server stops, so the true call is
        // the one that must answer without the network.
        val online = backend.fareMedia.getFareMediums(false, emptyMap()).toBlocking().single()
        assertEquals(listOf("Commute card"), online.map { it.nickname })
        assertEquals(1250, online.first().storedValue)
        // The default of -1 makes a missing key fail the range check below.
        val clockDifference = PreferenceManager.getDefaultSharedPreferences(backend.app).getInt("server_time_diff", -1)
        assertTrue(clockDifference in 0..5000)

        backend.stop()
        // With the server stopped, the cached list must return the same cards in the same order.
        assertEquals(online.map { it.uuid }, backend.fareMedia.getFareMediums(true, emptyMap()).toBlocking().single().map { it.uuid })
        // A new server on the same port, so tearDown has one to stop.
        backend.server = BackendServer.start(backend.port)
    }

    @Test
    fun serverErrorsReachTheCallerAsTheirCodes() = runBlocking {
        backend.session("dee@example.org")
        // An unknown uuid makes the server answer 404, which the use case returns as a Failure.
        val removed = RemoveFareMediumUseCase(backend.fareMedia, BmErrorHandler())(RemoveFareMediumUseCase.RemoveFareMediumRequestValue("no-such-card"))
        assertEquals(404, (removed as Result.Failure).bmError.first().code)

        // The Rx path surfaces the error as an exception: next() throws it, and
        // BMError.fromThrowable recovers the server's code from it.
        val deleted = backend.payments.deletePaymentMethod("no-such-method").toBlocking().toIterable().iterator()
        val error = runCatching { deleted.next() }.exceptionOrNull()!!
        assertEquals(404, BMError.fromThrowable(error).code)
    }
}
