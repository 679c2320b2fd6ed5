/*
 * Drives the payments repository of an AppBackend through adding, listing, defaulting and deleting
 * saved cards, and checks that a refused add reaches the caller as an HTTP status code. Each test
 * opens a session first, so the calls run as that user, and the backend is stopped after each
 * test. The list helper blocks on the Rx call and unwraps its payment methods, and the defaults
 * helper gathers default flags across cards, PayPal entries and stored wallets.
 */
package co.tallato.data

import co.tallato.AppBackend
import co.tallato.domain.model.common.BMError
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.sdk.post_body.PutDefaultPaymentMethod
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The saved payment methods through the app's payments repository, against the backend stand-in on
 * the app's configured address.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own backend and no state
     * carries over.
     */
    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    /**
     * toBlocking().single() throws unless exactly one item is emitted, and the !! fails the test
     * if the response has no payment methods.
     */
    private fun list(): PaymentMethods = backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!

    /** The ids of every listed method, of any kind, that is marked as the default. */
    private fun defaults(methods: PaymentMethods): List<String?> =
        methods.cards.filter { it.default }.map { it.uuid } +
            methods.paypalList.filter { it.default }.map { it.token } +
            methods.storedWallets!!.wallets.filter { it.default }.map { it.uuid }

    @Test
    fun addedCardsAreListedOneIsMadeTheDefaultAndOneDeleted() = runBlocking {
        backend.session("fay@example.org")
        // The add response already carries the updated list, so the first card is checked there
        // before the second is added.
        val added = backend.payments.addV2PaymentMethodAsync(PostPaymentMethod("4111111111111111", "07", "2027", "Work")).await()
        assertEquals(listOf("Work"), added.data.paymentMethods!!.cards.map { it.nickname })
        backend.payments.addV2PaymentMethodAsync(PostPaymentMethod("5500000000000004", "12", "2030", "Home")).await()

        val listed = list()
        assertEquals(listOf("Work", "Home"), listed.cards.map { it.nickname })
        assertEquals(listOf("1111", "0004"), listed.cards.map { it.lastFour })
        assertEquals(listOf("Visa", "MasterCard"), listed.cards.map { it.typeName })
        assertEquals(listOf("07/2027", "12/2030"), listed.cards.map { it.expirationDate })
        val (work, home) = listed.cards
        // Only the first card added becomes the default, and a list with exactly one id also shows
        // that no PayPal entry or wallet is marked.
        assertEquals(listOf(work.uuid), defaults(listed))

        // Setting the default moves the flag, so afterwards the other card is the only default of
        // any kind.
        backend.payments.saveDefaultPaymentMethod(PutDefaultPaymentMethod(home.uuid!!)).toBlocking().single()
        assertEquals(listOf(home.uuid), defaults(list()))

        // Deleting the former default leaves exactly the other card.
        backend.payments.deletePaymentMethod(work.uuid!!).toBlocking().single()
        assertEquals(listOf(home.uuid), list().cards.map { it.uuid })
    }

    @Test
    fun aCardNumberTheServerRefusesReachesTheCallerAsItsCode() = runBlocking {
        backend.session("gus@example.org")
        // runCatching captures the failed await, and exceptionOrNull()!! fails the test if the
        // four-digit number was accepted.
        val error = runCatching {
            backend.payments.addV2PaymentMethodAsync(PostPaymentMethod("4111", "07", "2027")).await()
        }.exceptionOrNull()!!
        // BMError.fromThrowable turns the thrown error into its status code.
        assertEquals(400, BMError.fromThrowable(error).code)
        // A refused add stores nothing, so the card list stays empty.
        assertEquals(emptyList<Any>(), list().cards)
    }
}
