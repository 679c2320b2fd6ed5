/*
 * Robolectric tests of the navigation drawer that a TabsActivity subclass inherits. A minimal
 * TwoTabsActivity supplies two titled fragments; openDrawer builds it, marks the settings entry
 * checked, opens the drawer without animation and drains the main looper, and rows and titles read
 * the drawer's list back out. The first test checks the tab labels, the signed-out menu, which row
 * is highlighted and how back behaves. The second signs a user in through the app's own DI modules
 * and the SDK before any activity exists, then expects a longer menu. Each test runs against a
 * BackendServer that setUp starts and tearDown stops.
 */
package co.tallato.base

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import backend.BackendServer
import co.tallato.di.modules.ApiModule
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
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The drawer that every MasterActivity screen has, on the tabbed screen base.
 */
@RunWith(RobolectricTestRunner::class)
class MasterActivityTest {

    /**
     * The smallest concrete TabsActivity: two plain fragments whose "title" arguments are the same
     * strings the first test expects as the tab labels, in the same order.
     */
    class TwoTabsActivity : TabsActivity() {
        override fun getFragmentsForTabs(): List<Fragment> =
            listOf("Cards", "Wallet").map { Fragment().apply { arguments = bundleOf("title" to it) } }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // The server listens on the port of the app's configured API base URL, so requests the app
        // builds from that URL reach it without any client change.
        server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).port)
    }

    /**
     * Stops the server after every test, so each setUp starts a fresh one on the same port.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Opens the screen, highlights the settings entry and opens the drawer (at once: the host does
     * not draw, so the sliding of the toolbar's menu button would not end).
     */
    private fun openDrawer(): TwoTabsActivity {
        // setup() takes the activity through create, start and resume, so the drawer and toolbar
        // exist before they are touched below.
        val activity = Robolectric.buildActivity(TwoTabsActivity::class.java).setup().get()
        // Marks the settings entry as current; the first test finds exactly that row by its
        // highlight background.
        activity.setNavigationViewCheckedItem("settings")
        // The navigation button's description being the "drawer open" string shows the drawer
        // toggle is attached to the toolbar.
        assertEquals(app.getString(R.string.navigation_drawer_open), activity.toolbar.navigationContentDescription)
        activity.drawer.openDrawer(GravityCompat.START, false)
        // Runs work posted by the open call, so isDrawerOpen reports the new state.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START))
        return activity
    }

    /**
     * Child views in index order, so the list matches the order shown; only rows the list has
     * created as children are counted.
     */
    private fun TwoTabsActivity.rows() = (0 until navigationList.childCount).map { navigationList.getChildAt(it) }

    /**
     * Every row must hold a navigationItemText view; a missing one gives null from findViewById
     * and fails the test.
     */
    private fun TwoTabsActivity.titles() = rows().map { it.findViewById<TextView>(R.id.navigationItemText).text.toString() }

    @Test
    fun theDrawerListsTheConfiguredMenuAndHighlightsTheScreensEntry() {
        val activity = openDrawer()

        // getTabAt(...)!! fails the test if there are fewer than two tabs.
        assertEquals(listOf("Cards", "Wallet"), (0 until 2).map { activity.findViewById<TabLayout>(R.id.tabs).getTabAt(it)!!.text })
        assertEquals(listOf("My tickets", "Buy tickets", "Schedules", "Maps", "More", "Settings"), activity.titles())
        // setAlphaComponent keeps the accent's RGB and sets alpha to 50 of 255, e.g. an opaque
        // 0xFF112233 becomes 0x32112233.
        val highlight = ColorUtils.setAlphaComponent(activity.confHelper.navigationThemeAccentColor, 50)
        // Rows whose background is not a ColorDrawable drop out through the safe cast instead of
        // failing.
        val highlighted = activity.rows().filter { (it.background as? ColorDrawable)?.color == highlight }
        assertEquals(listOf("Settings"), highlighted.map { it.findViewById<TextView>(R.id.navigationItemText).text.toString() })

        // Back closes the drawer, not the screen.
        activity.onBackPressed()
        // With the drawer open, back must not finish the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSignedInRiderGetsTheSignedInMenu() {
        // Builds the authentication repository by calling the DI modules' provider methods
        // directly, in the order their parameters need: HTTP client, Retrofit, the APIs, then the
        // remote store.
        val network = NetworkModule()
        val retrofit = network.provideRetrofit(app, network.provideOkHttpClient())
        val apis = ApiModule()
        val authentication = RepositoryModule().provideAuthenticationRepository(RemoteEntityStoreModule().provideAuthenticationRemoteEntityStore(
            apis.provideAccountRestApi(retrofit), apis.provideOvertureRestApi(retrofit), app,
            apis.provideCoroutineAccountApi(retrofit), apis.provideCoroutineOvertureApi(retrofit), IdentifiersRepository(app)))
        // Blocks the test thread until registration, sign-in and the SDK login have all finished,
        // before the drawer is opened.
        runBlocking {
            // Registration's result is ignored; the account only has to exist for the sign-in that
            // follows.
            RegisterNewUserUseCase(authentication, BmErrorHandler())(SignUpRequestValue(mutableMapOf(
                "email" to "ann@example.org", "password" to "secret-1", "first_name" to "Ann", "last_name" to "Lee", "mobile" to "")))
            // If sign-in fails, the cast to Result.Success below throws and fails the test.
            val signedIn = GetOAuthTokenUseCase(authentication, BmErrorHandler())(SignInRequestValue(mutableMapOf<String, Any>(
                "email" to "ann@example.org", "password" to "secret-1", "login_type" to "email")))
            // single() on the blocking observable waits for exactly one emission and throws if
            // there is none or more than one.
            TallatoSDK.doLogin((signedIn as Result.Success<SignInResponse>).data!!.oauthToken!!).toBlocking().single()
        }

        // Compared with the signed-out menu, signing in adds My cards, Rewards and Notifications;
        // the activity is built only after login, so it reflects the signed-in state.
        assertEquals(listOf("My tickets", "Buy tickets", "My cards", "Schedules", "Rewards", "Notifications",
            "Maps", "More", "Settings"), openDrawer().titles())
    }
}
