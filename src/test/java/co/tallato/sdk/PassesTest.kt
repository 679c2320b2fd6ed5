/*
 * Exercises passes through the SDK's services and use cases against an AppBackend whose server
 * state each test seeds directly. Products and issued passes are added to state(), read back
 * through backend.passes and the transfer, send and credit use cases, and compared with what the
 * server state records. Use cases that return LiveData are drained with await. TransferPassUseCase
 * is invoked under runBlocking. Two tests need no server: one seals an init barcode and reads it
 * back through an Aztec decoder and AES-GCM, the other computes pass expirations from JSON.
 */
package co.tallato.sdk

import android.content.Context
import androidx.lifecycle.LiveData
import co.tallato.AppBackend
import co.tallato.domain.interactor.credit_pass.CreditPassUseCase
import co.tallato.domain.interactor.passes.TransferPassUseCase
import co.tallato.domain.interactor.product.send_pass.SendPassUseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.credit_pass.CreditPassItemData
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import co.tallato.sdk.model.ticket_storage.TicketStorageTargetType
import co.tallato.sdk.passcache.PassCacheManager
import co.tallato.sdk.payload_encryption.InitPayloadEncryption
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.aztec.AztecReader
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.schedulers.Schedulers
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

/**
 * Passes through the app's modules and use cases, against the backend stand-in on the app's
 * configured address: the lists, activation, the passes kept on this device, giving a pass away.
 */
@RunWith(RobolectricTestRunner::class)
class PassesTest {
    private val backend = AppBackend()
    private val app = backend.app

    /**
     * PassCacheManager.get() lives for the whole JVM, so without evictAll a list cached by an
     * earlier test could answer usable().
     */
    @Before
    fun setUp() = PassCacheManager.get().evictAll()

    @After
    fun tearDown() = backend.stop()

    /**
     * Reads one page of usable passes, two per page. For three passes, page 1 holds two and page 2
     * holds one. passes!! fails if the answer has no list.
     */
    private fun usable(page: String) = backend.passes.getPasses("usable", "2", page).toBlocking().single().passes!!

    /**
     * The destination comes from the target type itself. The use case's Result is returned so
     * callers can check for Success.
     */
    private fun moveTo(target: TicketStorageTargetType, passUuid: String) = runBlocking {
        val useCase = TransferPassUseCase(backend.transfers, BmErrorHandler(), app)
        useCase(useCase.TransferPassUseCaseValue(passUuid, target.destination, target))
    }

    private fun <T> await(liveData: LiveData<Result<T>>): Result<T> {
        // Waits past Loading and returns the first settled value; a value that never settles is
        // left to waitFor's own limit.
        AppBackend.waitFor { liveData.value != null && liveData.value !is Result.Loading }
        return liveData.value!!
    }

    @Test
    fun listedPassesPageAndActivatingChangesThemOnTheServerAndOnTheDevice() {
        backend.session("gus@example.org")
        val day = backend.server.state().addPassProduct("Day pass", 0, 24 * 3600)
        val rides = backend.server.state().addPassProduct("10 rides", 10, 90 * 60)
        // Three passes issued in the order day, rides, day; destructuring keeps that order.
        val (first, second, third) = listOf(day, rides, day).map { backend.server.state().issuePass("gus@example.org", it.uuid).uuid }

        val page1 = usable("1")
        assertEquals(listOf(first, second), page1.map { it.uuid })
        // Every pass on page 1 reports a next page, is available and has an expiration.
        assertTrue(page1.all { it.isNextPageAvailable && !it.isUnavailable && it.expiration != null })
        // Page 2 holds only the third pass and reports no further page.
        assertEquals(listOf(third to false), usable("2").map { it.uuid to it.isNextPageAvailable })

        // Kept on this device, the third pass leaves the cloud list (the list read before is
        // served from memory until the transfer empties the cache).
        assertTrue(moveTo(TicketStorageTargetType.TYPE_DEVICE, third) is Result.Success)
        // Page 2 is empty because the only pass on it is now kept on the device.
        assertEquals(emptyList<String>(), usable("2").map { it.uuid })

        val activated = backend.passes.activatePasses(listOf(second, third)).toBlocking().single().passes!!
        assertEquals(listOf("USING", "USING"), activated.map { it.status })
        // The 10-ride product reads 9 after activation, so activating uses one ride.
        assertEquals(9, activated.first().remainingUses)
        val onServer = backend.server.state().passes("gus@example.org").associate { it.uuid to it.status }
        // The first pass was not activated and stays USABLE on the server.
        assertEquals(mapOf(first to "USABLE", second to "USING", third to "USING"), onServer)
        // The first single() takes the one response and the second requires exactly one device
        // pass.
        val onDevice = backend.passes.getDevicePasses().toBlocking().single().single()
        assertEquals(listOf(third, "USING"), listOf(onDevice.uuid, onDevice.status))
        // Activation stamps a first-use date on the device pass.
        assertTrue(onDevice.firstUseDate != null)
        // Activated passes leave the usable list, so page 1 now holds only the first pass.
        assertEquals(listOf(first), usable("1").map { it.uuid })
    }

    @Test
    fun aPassMovesBetweenCloudAndDeviceAndCanBeGivenToAnotherUser() {
        backend.session("hal@example.org")
        // The second sign-in is the session in use; the first account only exists to receive the
        // pass.
        backend.session("ida@example.org")
        val pass = backend.server.state().issuePass("ida@example.org", backend.server.state().addPassProduct("Week pass", 0, 0).uuid).uuid

        // The cast throws ClassCastException if the move failed.
        val kept = moveTo(TicketStorageTargetType.TYPE_DEVICE, pass) as Result.Success
        assertEquals(listOf(pass), kept.data!!.passes!!.map { it.uuid })
        // A pass kept on the device is locked to this installation's OSI.
        assertEquals(TallatoSDK.SDKUtility.getDeviceOsi(), backend.passes.getDevicePasses().toBlocking().single().single().lockedToDevice)
        assertTrue(moveTo(TicketStorageTargetType.TYPE_CLOUD, pass) is Result.Success)
        assertEquals(emptyList<Pass>(), backend.passes.getDevicePasses().toBlocking().single())

        // Immediate schedulers run the work and deliver the result on the calling thread.
        val sendPass = SendPassUseCase(backend.sending, Schedulers.immediate(), Schedulers.immediate(), app)
        val toNobody = await(sendPass.getLiveData(SendPassUseCase.SendPassUseCaseValue(pass, "nobody@example.org")))
        // Sending to an unknown account fails with 404 and leaves the pass where it is.
        assertEquals(404, (toNobody as Result.Failure).bmError.first().code)
        assertTrue(await(sendPass.getLiveData(SendPassUseCase.SendPassUseCaseValue(pass, "hal@example.org"))) is Result.Success)
        assertEquals(emptyList<String>(), backend.server.state().passes("ida@example.org").map { it.uuid })
        // A successful send moves the pass from the sender's account to the recipient's.
        assertEquals(listOf(pass), backend.server.state().passes("hal@example.org").map { it.uuid })
    }

    @Test
    fun aDeepLinkCreditsPassesOnlyWithTheTokenOfTheSignedInAccount() {
        backend.session("kim@example.org")
        val product = backend.server.state().addPassProduct("Event pass", 1, 3 * 3600)
        val creditPass = CreditPassUseCase(backend.credits, Schedulers.immediate(), Schedulers.immediate(), app)
        fun credit(token: String) = await(creditPass.getLiveData(CreditPassUseCase.CreditPassUseCaseValue(
            CreditPassRequest(listOf(CreditPassItemData(product.uuid, 2)), true, true), token)))

        // A token that is not the signed-in account's is refused with 401.
        assertEquals(401, (credit("a-link-for-someone-else") as Result.Failure).bmError.first().code)
        val credited = (credit(TallatoSDK.SDKUtility.getAuthToken()) as Result.Success).data!!.passes!!
        // One request item with a count of 2 yields two passes of that product.
        assertEquals(listOf("Event pass", "Event pass"), credited.map { it.labelName })
        // Credited passes appear on the device list and in the account, in the same order.
        assertEquals(credited.map { it.uuid }, backend.passes.getDevicePasses().toBlocking().single().map { it.uuid })
        assertEquals(credited.map { it.uuid }, backend.server.state().passes("kim@example.org").map { it.uuid })
    }

    @Test
    fun anExpiredPassOrOneKeptOnAnotherDeviceIsNotActivated() {
        backend.session("jo@example.org")
        // validSeconds is zeroed after the product is created, so passes issued from it are
        // already expired.
        val spoiled = backend.server.state().addPassProduct("Day pass", 0, 24 * 3600).apply { validSeconds = 0 }
        val expired = backend.server.state().issuePass("jo@example.org", spoiled.uuid).uuid
        val error = runCatching { backend.passes.activatePasses(listOf(expired)).toBlocking().single() }.exceptionOrNull()!!
        // Activation throws, and BMError.fromThrowable reads the server's code from the thrown
        // error.
        assertEquals(607095, BMError.fromThrowable(error).code)

        val pass = backend.server.state().issuePass("jo@example.org", backend.server.state().addPassProduct("Week pass", 0, 0).uuid).uuid
        moveTo(TicketStorageTargetType.TYPE_DEVICE, pass)
        // A new installation identifier: as the app's reinstall on another phone would have.
        app.getSharedPreferences("TallatoSDK", Context.MODE_PRIVATE).edit().remove("osi").commit()
        // Once the stored osi is removed, this device no longer matches the pass's lock, and the
        // list marks the pass unavailable.
        assertTrue(usable("1").single().isUnavailable)
        val elsewhere = runCatching { backend.passes.activatePasses(listOf(pass)).toBlocking().single() }.exceptionOrNull()!!
        // Activating a pass locked elsewhere is refused with 403, and its server status stays
        // USABLE.
        assertEquals(403, BMError.fromThrowable(elsewhere).code)
        assertEquals("USABLE", backend.server.state().passes("jo@example.org").single { it.uuid == pass }.status)
    }

    @Test
    fun anInitBarcodeSealsThePayloadForItsValidityUnderTheInstallationKey() {
        val identifiers = IdentifiersRepository(app)
        val encryption = InitPayloadEncryption()

        // Seals the value card-7 with a validity of 30 under this installation's identifiers.
        val sealed = encryption.getEncryptedPayload(app, "card-7", 30, identifiers)
        val bitmap = QrBitmapFactory.createIataAztec(sealed, 200, 200)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val scanned = AztecReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        // ISO_8859_1 maps each decoded character to exactly one byte, so the binary payload
        // survives the round trip.
        val bytes = scanned.text.toByteArray(Charsets.ISO_8859_1)
        assertTrue(bytes.contentEquals(sealed))

        // The header is 13 bytes: a version byte, an 8-byte time in epoch seconds and a 4-byte
        // validity, read big-endian as ByteBuffer does by default.
        val header = ByteBuffer.wrap(bytes, 0, 13)
        assertEquals(1.toByte(), header.get())
        // The sealing time must be within five seconds of now.
        assertTrue(abs(header.long - System.currentTimeMillis() / 1000) <= 5)
        assertEquals(30, header.int)
        // The AES key is the SHA-256 digest of the aii attribute's UTF-8 bytes.
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(identifiers.getAttribute("aii")!!.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A 128-bit tag and a 12-byte IV at bytes 13 to 24.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 13, 12))
        // The header is authenticated data, so any change to it makes doFinal fail.
        cipher.updateAAD(bytes, 0, 13)
        // Ciphertext and tag run from byte 25 to the end.
        assertEquals("card-7", String(cipher.doFinal(bytes, 25, bytes.size - 25)))
    }

    @Test
    fun aPassInUseExpiresItsActiveDurationAfterFirstUseUnlessItsExpirationDateComesFirst() {
        // A null firstUse writes a JSON null, standing for a pass not yet used.
        fun pass(firstUse: String?, activeDuration: Long, expiration: String) = Pass.fromJson(
            """{"first_use_date": ${firstUse?.let { "\"$it\"" }}, "active_duration": $activeDuration, "expiration_date": "$expiration"}""")
        fun time(calendar: Calendar?) = Api.ApiUtility.getSFromCalendar(calendar)

        // With no first use, the expiration date alone applies.
        assertEquals("2030-01-31T00:00:00.000Z", time(PassesActivationCalculator.getExpiration(pass(null, 5400, "2030-01-31T00:00:00.000Z"))))
        // First use at 08:00 plus 5400 s (90 min) gives 09:30, before the expiration date.
        assertEquals("2030-01-10T09:30:00.000Z",
            time(PassesActivationCalculator.getExpiration(pass("2030-01-10T08:00:00.000Z", 5400, "2030-01-31T00:00:00.000Z"))))
        // 09:30 would fall after the 08:30 expiration date, so 08:30 wins.
        assertEquals("2030-01-10T08:30:00.000Z",
            time(PassesActivationCalculator.getExpiration(pass("2030-01-10T08:00:00.000Z", 5400, "2030-01-10T08:30:00.000Z"))))
        // An active duration of 0 leaves only the expiration date.
        assertEquals("2030-01-31T00:00:00.000Z",
            time(PassesActivationCalculator.getExpiration(pass("2030-01-10T08:00:00.000Z", 0, "2030-01-31T00:00:00.000Z"))))
    }
}
