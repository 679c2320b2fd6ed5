package co.tallato.data

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import backend.BackendServer
import co.tallato.data.net.manager.NetworkManager
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.AppModule
import co.tallato.di.modules.LocalEntityStoreModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RemoteEntityStoreModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.interactor.notification.GetNotificationsUseCase
import co.tallato.domain.interactor.notification.MarkNotificationAsReadUseCase
import co.tallato.domain.interactor.notification.NotificationRequestValues
import co.tallato.domain.interactor.userphoto.GetUserPhoto
import co.tallato.domain.interactor.userphoto.PhotoRequestValues
import co.tallato.domain.interactor.userphoto.SetUserPhoto
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.domain.repository.NotificationRepository
import co.tallato.domain.repository.UserPhotoRepository
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The notification cache and the account photo, through the app's modules, against the backend
 * stand-in on the app's configured address.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationAndPhotoTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var authentication: AuthenticationRepository
    private lateinit var notifications: NotificationRepository
    private lateinit var photos: UserPhotoRepository

    @Before
    fun setUp() {
        server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
        TallatoSDK.init(app)
        val network = NetworkModule()
        val retrofit = network.provideRetrofit(app, network.provideOkHttpClient())
        val apis = ApiModule()
        val remote = RemoteEntityStoreModule()
        val local = LocalEntityStoreModule()
        val repositories = RepositoryModule()
        val networkManager = NetworkManager(app)
        authentication = repositories.provideAuthenticationRepository(remote.provideAuthenticationRemoteEntityStore(
            apis.provideAccountRestApi(retrofit), apis.provideOvertureRestApi(retrofit), app,
            apis.provideCoroutineAccountApi(retrofit), apis.provideCoroutineOvertureApi(retrofit), IdentifiersRepository(app)))
        notifications = repositories.provideNotificationRepository(networkManager,
            remote.provideNotificationRemoteEntityStore(app, apis.provideOvertureRestApi(retrofit), apis.provideCoroutineOvertureApi(retrofit)),
            local.provideNotificationLocalEntityStore(app, local.provideNotificationDbHelper(app)))
        photos = repositories.provideUserPhotoRepository(networkManager,
            remote.provideUserPhotoRemoteEntityStore(app, apis.provideOvertureRestApi(retrofit), apis.provideCoroutineOvertureApi(retrofit)),
            local.provideUserPhotoLocalEntityStore(app, local.provideUserPhotoDbHelper(app)))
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

    private fun fetchNotifications() = runBlocking {
        (GetNotificationsUseCase(notifications, BmErrorHandler())(Unit) as Result.Success).data!!.notifications!!
            .associate { it.title to it.read }
    }

    @Test
    fun readFlagsSurviveARefetchAndTheCacheAnswersOffline() = runBlocking {
        session("eve@example.org")
        val fares = server.state().postNotification("eve@example.org", "New fares", "Fares change", "From May 1.", null)
        server.state().postNotification("eve@example.org", "Detour", "Route 5", "Route 5 detours.", null)
        assertEquals(mapOf("Detour" to false, "New fares" to false), fetchNotifications())

        MarkNotificationAsReadUseCase(notifications, BmErrorHandler())(NotificationRequestValues(fares.id))
        server.state().postNotification("eve@example.org", "Holiday service", "Sunday timetable", "On May 27.", null)
        val online = fetchNotifications()
        assertEquals(mapOf("Holiday service" to false, "Detour" to false, "New fares" to true), online)

        server.stop()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(online, fetchNotifications())
        server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
    }

    @Test
    fun anUploadedPhotoComesBackWithItsReviewStatus() = runBlocking {
        session("fay@example.org")
        val file = File(app.cacheDir, "photo.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val uploaded = (SetUserPhoto(photos, BmErrorHandler())(PhotoRequestValues(file.path)) as Result.Success).data!!.userPhoto!!
        assertEquals("PENDING", uploaded.status)

        val getUserPhoto = GetUserPhoto(photos, BmErrorHandler())
        val fetched = (getUserPhoto(UseCase.EmptyRequestValues()) as Result.Success).data!!.userPhoto!!
        assertEquals(listOf(uploaded.uuid, uploaded.data, "PENDING"), listOf(fetched.uuid, fetched.data, fetched.status))

        server.state().reviewUserPhoto("fay@example.org", true)
        assertEquals("ACCEPTED", (getUserPhoto(UseCase.EmptyRequestValues()) as Result.Success).data!!.userPhoto!!.status)
    }
}
