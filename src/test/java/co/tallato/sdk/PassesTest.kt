package co.tallato.sdk

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import backend.BackendServer
import co.tallato.data.net.manager.NetworkManager
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.LocalEntityStoreModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RemoteEntityStoreModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.interactor.credit_pass.CreditPassUseCase
import co.tallato.domain.interactor.passes.TransferPassUseCase
import co.tallato.domain.interactor.product.send_pass.SendPassUseCase
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.credit_pass.CreditPassItemData
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.domain.repository.CreditPassRepository
import co.tallato.domain.repository.PassesRepository
import co.tallato.domain.repository.SendPassRepository
import co.tallato.domain.repository.TransferPassRepository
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
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var authentication: AuthenticationRepository
    private lateinit var passes: PassesRepository
    private lateinit var transfers: TransferPassRepository
    private lateinit var sending: SendPassRepository
    private lateinit var credits: CreditPassRepository

    @Before
    fun setUp() {
        server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
        TallatoSDK.init(app)
        val network = NetworkModule()
        val retrofit = network.provideRetrofit(app, network.provideOkHttpClient())
        val apis = ApiModule()
        val remote = RemoteEntityStoreModule()
        val repositories = RepositoryModule()
        val networkManager = NetworkManager(app)
        authentication = repositories.provideAuthenticationRepository(remote.provideAuthenticationRemoteEntityStore(
            apis.provideAccountRestApi(retrofit), apis.provideOvertureRestApi(retrofit), app,
            apis.provideCoroutineAccountApi(retrofit), apis.provideCoroutineOvertureApi(retrofit), IdentifiersRepository(app)))
        val passesStore = remote.providePassesRemoteEntityStore(app, apis.provideOvertureRestApi(retrofit), apis.provideCoroutineOvertureApi(retrofit))
        val deviceStore = LocalEntityStoreModule().providePassesLocalEntityStore(app)
        passes = repositories.providePassesRepository(networkManager, passesStore, deviceStore)
        transfers = repositories.provideTransferPassRepository(networkManager, passesStore, deviceStore)
        sending = repositories.provideSendPassRepository(networkManager, passesStore, deviceStore)
        credits = repositories.provideCreditPassRepository(networkManager, passesStore, deviceStore)
        PassCacheManager.get().evictAll()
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

    private fun usable(page: String) = passes.getPasses("usable", "2", page).toBlocking().single().passes!!

    private fun moveTo(target: TicketStorageTargetType, passUuid: String) = runBlocking {
        val useCase = TransferPassUseCase(transfers, BmErrorHandler(), app)
        useCase(useCase.TransferPassUseCaseValue(passUuid, target.destination, target))
    }

    private fun <T> await(liveData: LiveData<Result<T>>): Result<T> {
        while (liveData.value == null || liveData.value is Result.Loading) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return liveData.value!!
    }

    @Test
    fun listedPassesPageAndActivatingChangesThemOnTheServerAndOnTheDevice() {
        session("gus@example.org")
        val day = server.state().addPassProduct("Day pass", 0, 24 * 3600)
        val rides = server.state().addPassProduct("10 rides", 10, 90 * 60)
        val (first, second, third) = listOf(day, rides, day).map { server.state().issuePass("gus@example.org", it.uuid).uuid }

        val page1 = usable("1")
        assertEquals(listOf(first, second), page1.map { it.uuid })
        assertTrue(page1.all { it.isNextPageAvailable && !it.isUnavailable && it.expiration != null })
        assertEquals(listOf(third to false), usable("2").map { it.uuid to it.isNextPageAvailable })

        // Kept on this device, the third pass leaves the cloud list (the list read before is
        // served from memory until the transfer empties the cache).
        assertTrue(moveTo(TicketStorageTargetType.TYPE_DEVICE, third) is Result.Success)
        assertEquals(emptyList<String>(), usable("2").map { it.uuid })

        val activated = passes.activatePasses(listOf(second, third)).toBlocking().single().passes!!
        assertEquals(listOf("USING", "USING"), activated.map { it.status })
        assertEquals(9, activated.first().remainingUses)
        val onServer = server.state().passes("gus@example.org").associate { it.uuid to it.status }
        assertEquals(mapOf(first to "USABLE", second to "USING", third to "USING"), onServer)
        val onDevice = passes.getDevicePasses().toBlocking().single().single()
        assertEquals(listOf(third, "USING"), listOf(onDevice.uuid, onDevice.status))
        assertTrue(onDevice.firstUseDate != null)
        assertEquals(listOf(first), usable("1").map { it.uuid })
    }

    @Test
    fun aPassMovesBetweenCloudAndDeviceAndCanBeGivenToAnotherUser() {
        session("hal@example.org")
        session("ida@example.org")
        val pass = server.state().issuePass("ida@example.org", server.state().addPassProduct("Week pass", 0, 0).uuid).uuid

        val kept = moveTo(TicketStorageTargetType.TYPE_DEVICE, pass) as Result.Success
        assertEquals(listOf(pass), kept.data!!.passes!!.map { it.uuid })
        assertEquals(TallatoSDK.SDKUtility.getDeviceOsi(), passes.getDevicePasses().toBlocking().single().single().lockedToDevice)
        assertTrue(moveTo(TicketStorageTargetType.TYPE_CLOUD, pass) is Result.Success)
        assertEquals(emptyList<Pass>(), passes.getDevicePasses().toBlocking().single())

        val sendPass = SendPassUseCase(sending, Schedulers.immediate(), Schedulers.immediate(), app)
        val toNobody = await(sendPass.getLiveData(SendPassUseCase.SendPassUseCaseValue(pass, "nobody@example.org")))
        assertEquals(404, (toNobody as Result.Failure).bmError.first().code)
        assertTrue(await(sendPass.getLiveData(SendPassUseCase.SendPassUseCaseValue(pass, "hal@example.org"))) is Result.Success)
        assertEquals(emptyList<String>(), server.state().passes("ida@example.org").map { it.uuid })
        assertEquals(listOf(pass), server.state().passes("hal@example.org").map { it.uuid })
    }

    @Test
    fun aDeepLinkCreditsPassesOnlyWithTheTokenOfTheSignedInAccount() {
        session("kim@example.org")
        val product = server.state().addPassProduct("Event pass", 1, 3 * 3600)
        val creditPass = CreditPassUseCase(credits, Schedulers.immediate(), Schedulers.immediate(), app)
        fun credit(token: String) = await(creditPass.getLiveData(CreditPassUseCase.CreditPassUseCaseValue(
            CreditPassRequest(listOf(CreditPassItemData(product.uuid, 2)), true, true), token)))

        assertEquals(401, (credit("a-link-for-someone-else") as Result.Failure).bmError.first().code)
        val credited = (credit(TallatoSDK.SDKUtility.getAuthToken()) as Result.Success).data!!.passes!!
        assertEquals(listOf("Event pass", "Event pass"), credited.map { it.labelName })
        assertEquals(credited.map { it.uuid }, passes.getDevicePasses().toBlocking().single().map { it.uuid })
        assertEquals(credited.map { it.uuid }, server.state().passes("kim@example.org").map { it.uuid })
    }

    @Test
    fun anExpiredPassOrOneKeptOnAnotherDeviceIsNotActivated() {
        session("jo@example.org")
        val spoiled = server.state().addPassProduct("Day pass", 0, 24 * 3600).apply { validSeconds = 0 }
        val expired = server.state().issuePass("jo@example.org", spoiled.uuid).uuid
        val error = runCatching { passes.activatePasses(listOf(expired)).toBlocking().single() }.exceptionOrNull()!!
        assertEquals(607095, BMError.fromThrowable(error).code)

        val pass = server.state().issuePass("jo@example.org", server.state().addPassProduct("Week pass", 0, 0).uuid).uuid
        moveTo(TicketStorageTargetType.TYPE_DEVICE, pass)
        // A new installation identifier: as the app's reinstall on another phone would have.
        app.getSharedPreferences("TallatoSDK", Context.MODE_PRIVATE).edit().remove("osi").commit()
        assertTrue(usable("1").single().isUnavailable)
        val elsewhere = runCatching { passes.activatePasses(listOf(pass)).toBlocking().single() }.exceptionOrNull()!!
        assertEquals(403, BMError.fromThrowable(elsewhere).code)
        assertEquals("USABLE", server.state().passes("jo@example.org").single { it.uuid == pass }.status)
    }

    @Test
    fun anInitBarcodeSealsThePayloadForItsValidityUnderTheInstallationKey() {
        val identifiers = IdentifiersRepository(app)
        val encryption = InitPayloadEncryption()
        assertTrue(runCatching { encryption.getEncryptedPayload(app, "card-7", 30, identifiers) }.isFailure)
        app.getSharedPreferences("identifiers", Context.MODE_PRIVATE).edit().putString("aii", "installation-1").commit()

        val sealed = encryption.getEncryptedPayload(app, "card-7", 30, identifiers)
        val bitmap = QrBitmapFactory.createIataAztec(sealed, 200, 200)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val scanned = AztecReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        val bytes = scanned.text.toByteArray(Charsets.ISO_8859_1)
        assertTrue(bytes.contentEquals(sealed))

        val header = ByteBuffer.wrap(bytes, 0, 13)
        assertEquals(1.toByte(), header.get())
        assertTrue(abs(header.long - System.currentTimeMillis() / 1000) <= 5)
        assertEquals(30, header.int)
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("installation-1".toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 13, 12))
        cipher.updateAAD(bytes, 0, 13)
        assertEquals("card-7", String(cipher.doFinal(bytes, 25, bytes.size - 25)))
    }

    @Test
    fun aPassInUseExpiresItsActiveDurationAfterFirstUseUnlessItsExpirationDateComesFirst() {
        fun pass(firstUse: String?, activeDuration: Long, expiration: String) = Pass.fromJson(
            """{"first_use_date": ${firstUse?.let { "\"$it\"" }}, "active_duration": $activeDuration, "expiration_date": "$expiration"}""")
        fun time(calendar: Calendar?) = Api.ApiUtility.getSFromCalendar(calendar)

        assertEquals("2030-01-31T00:00:00.000Z", time(PassesActivationCalculator.getExpiration(pass(null, 5400, "2030-01-31T00:00:00.000Z"))))
        assertEquals("2030-01-10T09:30:00.000Z",
            time(PassesActivationCalculator.getExpiration(pass("2030-01-10T08:00:00.000Z", 5400, "2030-01-31T00:00:00.000Z"))))
        assertEquals("2030-01-10T08:30:00.000Z",
            time(PassesActivationCalculator.getExpiration(pass("2030-01-10T08:00:00.000Z", 5400, "2030-01-10T08:30:00.000Z"))))
        assertEquals("2030-01-31T00:00:00.000Z",
            time(PassesActivationCalculator.getExpiration(pass("2030-01-10T08:00:00.000Z", 0, "2030-01-31T00:00:00.000Z"))))
    }
}
