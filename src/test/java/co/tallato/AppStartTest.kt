package co.tallato

import co.tallato.sdk.TallatoSDK
import co.tallato.widgets.swiperefreshlayout.BmSwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The application the host starts from the manifest, and the Dagger graph it builds.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun theAppStartsTheSdkAndBuildsTheGraphTheScreensInjectFrom() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CustomerMobileApp)
        // The SDK was started by the app (it notes the first launch), not by this test.
        assertTrue(TallatoSDK.SDKUtility.getFirstOpenTimeStamp() > 0)

        val component = CustomerMobileApp.component
        for (form in listOf(CustomerMobileApp.appComponent, CustomerMobileApp.getComponent(),
                CustomerMobileApp.getAppComponent())) {
            assertSame(component, form)
        }

        // The widget injects itself in its constructor and colours its spinner from the configuration.
        val refreshLayout = BmSwipeRefreshLayout(app)
        assertEquals("Tallato Transit", refreshLayout.confHelper.organization.displayName)
    }
}
