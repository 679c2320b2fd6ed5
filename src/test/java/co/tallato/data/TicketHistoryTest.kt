/*
 * Checks two use cases. The history use case pages through only the signed-in user's expired
 * passes, and the resend-receipt use case mails a receipt only for that user's own order. Both run
 * with Schedulers.immediate() for their schedulers and report through LiveData of Result, and
 * await polls until that value leaves Loading. Products and passes are seeded straight into the
 * server state, not through the app.
 */
package co.tallato.data

import androidx.lifecycle.LiveData
import co.tallato.AppBackend
import co.tallato.domain.interactor.resend_receipt.ResendReceiptUseCase
import co.tallato.domain.interactor.resend_receipt.ResendReceiptUseCaseValue
import co.tallato.domain.interactor.ticket_history.TicketHistoryUseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.schedulers.Schedulers

/**
 * The history tab's calls through the app's modules and use cases, against the backend stand-in:
 * the pages of the user's expired passes, and a receipt mailed again.
 */
@RunWith(RobolectricTestRunner::class)
class TicketHistoryTest {
    private val backend = AppBackend()
    private val app = backend.app
    /**
     * Handle on the server state, used to seed products and passes and to read the mail log.
     */
    private val state = backend.server.state()

    @After
    fun tearDown() = backend.stop()

    private fun <T> await(liveData: LiveData<Result<T>>): Result<T> {
        // Polls until the LiveData holds a result that is not Loading, so the value returned is
        // the final Success or Failure.
        AppBackend.waitFor { liveData.value != null && liveData.value !is Result.Loading }
        return liveData.value!!
    }

    @Test
    fun theHistoryPagesThroughOnlyTheUsersExpiredPasses() {
        // A second account with a pass of the same product checks that other users' passes are
        // filtered out.
        backend.register("max@example.org", "secret-2")
        backend.session("lou@example.org")
        // Passes of this product have validSeconds set to 0, and the three issued below are the
        // ones the EXPIRED pages must return.
        val spoiled = state.addPassProduct("Day pass", 0, 24 * 3600).apply { validSeconds = 0 }
        val valid = state.addPassProduct("Week pass", 0, 0)
        val expired = (1..3).map { state.issuePass("lou@example.org", spoiled.uuid).uuid }
        // This still-valid pass of the user must not appear in the EXPIRED pages.
        state.issuePass("lou@example.org", valid.uuid)
        state.issuePass("max@example.org", spoiled.uuid)

        val history = TicketHistoryUseCase(backend.history, Schedulers.immediate(), Schedulers.immediate(), app)
        // Asks for a page of size 2 with status EXPIRED, starting at the token, where a null token
        // means the first page. The cast fails the test if the result is a Failure.
        fun page(token: String?) =
            (await(history.getLiveData(TicketHistoryUseCase.TicketHistoryUseCaseValue(2, "EXPIRED", token))) as Result.Success<Data>).data!!

        val first = page(null)
        // Three expired passes with a page size of 2: the first page holds the first two in issue
        // order, totalCount reports all three, and the second page holds the last one with no next
        // token.
        assertEquals(3, first.totalCount)
        assertEquals(expired.take(2), first.passes!!.map { it.uuid })
        val second = page(first.pagination!!.next)
        assertEquals(expired.drop(2), second.passes!!.map { it.uuid })
        assertTrue(second.passes!!.all { it.status == "EXPIRED" })
        assertNull(second.pagination!!.next)
    }

    @Test
    fun aReceiptIsMailedAgainOnlyForAnOrderOfTheUser() {
        backend.session("ned@example.org")
        val pass = state.issuePass("ned@example.org", state.addPassProduct("Week pass", 0, 0).uuid)
        val resend = ResendReceiptUseCase(backend.receipts, Schedulers.immediate(), Schedulers.immediate(), app)

        // The order uuid comes from the pass's orderItem map, so the resend targets the order that
        // issued the pass.
        val sent = await(resend.getLiveData(ResendReceiptUseCaseValue(pass.orderItem["order_uuid"]!!))) as Result.Success
        assertEquals(true, sent.data!!.success)
        // An unknown order id gives a Failure, and the mail log shows a single receipt, sent to
        // the owner.
        assertTrue(await(resend.getLiveData(ResendReceiptUseCaseValue("no-such-order"))) is Result.Failure)
        assertEquals(listOf("ned@example.org"), state.sentMails().filter { it.kind == "receipt" }.map { it.to })
    }
}
