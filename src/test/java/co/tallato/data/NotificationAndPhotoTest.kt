/*
 * Tests of notification caching and the account photo through the app's modules against
 * AppBackend's server. fetchNotifications runs the notifications use case and reduces its result
 * to a title-to-read map, so each test can compare whole states. The notification test marks one
 * entry read, posts another, refetches, then stops the server and removes the active network to
 * show the cache answers alone. The photo test uploads a small PNG, then reads it back before and
 * after the server reviews it.
 */
package co.tallato.data

import android.graphics.Bitmap
import android.net.ConnectivityManager
import backend.BackendServer
import co.tallato.AppBackend
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.notification.GetNotificationsUseCase
import co.tallato.domain.interactor.notification.MarkNotificationAsReadUseCase
import co.tallato.domain.interactor.notification.NotificationRequestValues
import co.tallato.domain.interactor.userphoto.GetUserPhoto
import co.tallato.domain.interactor.userphoto.PhotoRequestValues
import co.tallato.domain.interactor.userphoto.SetUserPhoto
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The notification cache and the account photo, through the app's modules, against the backend
 * stand-in on the app's configured address.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationAndPhotoTest {
    private val backend = AppBackend()

    /**
     * Stops the server after each test; the offline test restarts it first, so there is always one
     * to stop.
     */
    @After
    fun tearDown() = backend.stop()

    /**
     * associate keeps the last entry when titles repeat, and map equality ignores order, so only
     * each title's read flag is compared; a missing list fails the !!.
     */
    private fun fetchNotifications() = runBlocking {
        (GetNotificationsUseCase(backend.notifications, BmErrorHandler())(Unit) as Result.Success).data!!.notifications!!
            .associate { it.title to it.read }
    }

    @Test
    fun readFlagsSurviveARefetchAndTheCacheAnswersOffline() = runBlocking {
        backend.session("eve@example.org")
        // Kept so its id can be marked read below.
        val fares = backend.server.state().postNotification("eve@example.org", "New fares", "Fares change", "From May 1.", null)
        backend.server.state().postNotification("eve@example.org", "Detour", "Route 5", "Route 5 detours.", null)
        assertEquals(mapOf("Detour" to false, "New fares" to false), fetchNotifications())

        MarkNotificationAsReadUseCase(backend.notifications, BmErrorHandler())(NotificationRequestValues(fares.id))
        // A notification posted after the read call, so the refetch returns both new data and the
        // earlier read flag.
        backend.server.state().postNotification("eve@example.org", "Holiday service", "Sunday timetable", "On May 27.", null)
        val online = fetchNotifications()
        assertEquals(mapOf("Holiday service" to false, "Detour" to false, "New fares" to true), online)

        backend.stop()
        // With the server stopped and no active network, the result must come from the device
        // cache.
        shadowOf(backend.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(online, fetchNotifications())
        backend.server = BackendServer.start(backend.port)
    }

    @Test
    fun anUploadedPhotoComesBackWithItsReviewStatus() = runBlocking {
        backend.session("fay@example.org")
        val file = File(backend.app.cacheDir, "photo.png")
        // An 8×8 PNG written to the app's cache directory gives the upload a real image file.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val uploaded = (SetUserPhoto(backend.photos, BmErrorHandler())(PhotoRequestValues(file.path)) as Result.Success).data!!.userPhoto!!
        // A new upload comes back as PENDING until the server reviews it.
        assertEquals("PENDING", uploaded.status)

        val getUserPhoto = GetUserPhoto(backend.photos, BmErrorHandler())
        val fetched = (getUserPhoto(UseCase.EmptyRequestValues()) as Result.Success).data!!.userPhoto!!
        // Compares uuid, data and status, so the stored photo must match the upload exactly.
        assertEquals(listOf(uploaded.uuid, uploaded.data, "PENDING"), listOf(fetched.uuid, fetched.data, fetched.status))

        // An accepted review switches the status on the next fetch; the same use case instance is
        // reused for it.
        backend.server.state().reviewUserPhoto("fay@example.org", true)
        assertEquals("ACCEPTED", (getUserPhoto(UseCase.EmptyRequestValues()) as Result.Success).data!!.userPhoto!!.status)
    }
}
