/*
 * Seeds a fare medium with two caps on the server and loads them through InitFareCappingViewModel,
 * whose LiveData goes through Loading to Success or Failure. A second load, for an unknown card,
 * replaces the success with a failure that carries an error.
 */
package co.tallato.init_fare_capping

import co.tallato.AppBackend
import co.tallato.domain.interactor.init_fare_capping.GetInitFareCappingUseCase
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The fare-capping screen's view model reads a card's caps, and what is left to pay on each, from
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class InitFareCappingViewModelTest {
    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun theCardsCapsComeWithWhatIsLeftToPay() {
        backend.session("kim@example.org")
        val state = backend.server.state()
        val card = state.issueFareMedium("kim@example.org", "Commute", 0, false)
        // The daily cap of 500 with 125 counted leaves 375, which is 75% of the cap. The weekly
        // cap of 2000 with 2000 counted leaves 0%.
        state.addFareCap(card.uuid, "Daily cap", 500, 125, Date(), mapOf("Bus" to true, "Ferry" to false), mapOf("Bus" to true))
        state.addFareCap(card.uuid, "Weekly cap", 2000, 2000, Date(), emptyMap(), emptyMap())

        val viewModel = InitFareCappingViewModel(GetInitFareCappingUseCase(backend.manage, BmErrorHandler()))
        viewModel.loadFareCappings(card.fareMediumId)
        // Waits until the value is neither null nor Loading, so what is read is the final result.
        AppBackend.waitFor { viewModel.fareCappingData.value.let { it != null && it !is Result.Loading } }
        val caps = (viewModel.fareCappingData.value as Result.Success).data!!.fareCappingList!!
        assertEquals(listOf("Daily cap", "Weekly cap"), caps.map { it.name })
        assertEquals(375, caps[0].missingValue)
        assertEquals(75f, caps[0].percentageValue)
        // The service levels follow the first map, in its order and with its checked flags.
        assertEquals(listOf("Bus" to true, "Ferry" to false), caps[0].countingServiceLevel!!.map { it.eventName to it.checked })
        assertEquals(0f, caps[1].percentageValue)

        viewModel.loadFareCappings("no-such-card")
        AppBackend.waitFor { viewModel.fareCappingData.value is Result.Failure }
        // Only checks that some error came back, not its text.
        assertTrue((viewModel.fareCappingData.value as Result.Failure).bmError.isNotEmpty())
    }
}
