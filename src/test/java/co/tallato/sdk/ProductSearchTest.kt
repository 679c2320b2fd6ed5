/*
 * Checks the store's product search through BMNetwork.postEntityFilter, which answers on a
 * callback. Heard records either the response data or an error code, and search blocks until one
 * of them is set. The first test seeds two store filters and five products, then checks which
 * products a filtered search returns and in what order. The second checks the code a fare-media
 * search gets without a session.
 */
package co.tallato.sdk

import co.tallato.AppBackend
import co.tallato.sdk.model.common.Data
import co.tallato.sdk.network_impl.BMNetwork
import co.tallato.sdk.network_impl.BaseNetworkRequestCallback
import co.tallato.sdk.post_body.AppliedFilter
import co.tallato.sdk.post_body.PostSearch
import co.tallato.sdk.post_body.Sort
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The store's product search as the buy-tickets presenter makes it (BMNetwork.postEntityFilter),
 * against the backend stand-in on the app's configured address.
 */
@RunWith(RobolectricTestRunner::class)
class ProductSearchTest {
    private val backend = AppBackend()
    private val bmNetwork = BMNetwork(backend.overtureRestApi)

    /** What the callback heard: the data, or the error's code. */
    private class Heard : BaseNetworkRequestCallback() {
        // Set when the server answers with data; search waits on this or errorCode.
        var data: Data? = null
        var errorCode: Int? = null

        // The cast fails the test if the response is not Data.
        override fun onNetworkRequestSuccessWithResponse(response: Any) {
            data = response as Data
        }

        // The other callback paths throw AssertionError, so an unexpected outcome is not silently
        // ignored.
        override fun <T> onNetworkRequestSuccessWithResponse(list: ArrayList<T>) = throw AssertionError("no list answer")
        override fun onNetworkRequestSuccessfullyCompleted() = throw AssertionError("no answer without data")
        override fun onNetworkRequestSuccessWithUnexpectedError() = throw AssertionError("unexpected error")
        override fun onNetworkRequestSuccessWithError(error: BMError) {
            errorCode = error.code
        }

        override fun onNetworkRequestSuccessWithDeviceTimeError() = throw AssertionError("device time error")
    }

    @After
    fun tearDown() = backend.stop()

    /** Searches as BuyTicketsPresenter.loadProductList does and waits for the callback on the main thread. */
    private fun search(filters: List<AppliedFilter>, fareMediaId: String? = null): Heard {
        // A fresh Heard for each search, so one search's answer cannot satisfy another's wait.
        val heard = Heard()
        // Sorted by list_priority ascending, as the presenter asks.
        bmNetwork.postEntityFilter(PostSearch(_return = "ENTITY", appliedFilters = ArrayList(filters),
            sort = listOf(Sort("list_priority", "asc")), fareMediaId = fareMediaId), heard)
        AppBackend.waitFor { heard.data != null || heard.errorCode != null }
        return heard
    }

    @Test
    fun appliedFiltersFindExactlyTheProductsListedUnderThem() {
        val state = backend.server.state()
        // Each filter gets two values, which come back in the order given.
        val mode = state.addStoreFilter("mode", "Mode", null, "Bus", "Rail")
        val zone = state.addStoreFilter("zone", "Zone", null, "Zone 1", "Zone 2")
        val (bus, rail) = mode.values
        val (zone1, zone2) = zone.values
        fun product(name: String, price: Int?, priority: Int, vararg values: String) =
            state.addPassProduct(name, 0, 0).apply {
                // A null sale price marks a product not sold in the store.
                salePrice = price
                listPriority = priority
                storeFilterValues.addAll(values)
            }
        product("Bus day pass", 500, 2, bus.uuid, zone1.uuid)
        product("Bus month pass", 6000, 1, bus.uuid, zone1.uuid)
        product("Bus zone 2 day pass", 700, 0, bus.uuid, zone2.uuid)
        product("Rail day pass", 900, 0, rail.uuid, zone1.uuid)
        product("Bus pass not sold in the store", null, 0, bus.uuid, zone1.uuid)

        val chosen = listOf(AppliedFilter(null, null, mode.uuid, bus.uuid, "Bus", "Mode", null, null),
            AppliedFilter(null, null, zone.uuid, zone1.uuid, "Zone 1", "Zone", null, null))
        // Bus and Zone 1 together match only products listed under both values.
        val data = search(chosen).data!!

        // The month pass (priority 1) comes before the day pass (priority 2). The zone 2 pass, the
        // rail pass and the unpriced pass are left out.
        assertEquals(listOf("Bus month pass" to 6000, "Bus day pass" to 500),
            data.entityResults.map { it.labelName to it.salePrice })
        // The response echoes the applied filter values in request order.
        assertEquals(listOf(bus.uuid, zone1.uuid), data.appliedFilters.map { it.filterValue })
        // With only Bus, the zone 2 pass (priority 0) joins first, while the rail pass and the
        // unpriced pass are still left out.
        assertEquals(listOf("Bus zone 2 day pass", "Bus month pass", "Bus day pass"),
            search(chosen.take(1)).data!!.entityResults.map { it.labelName })
    }

    @Test
    fun aFareMediumSearchSignedOutGetsTheServersCode() {
        // No session is started in this test, so the server answers 401.
        assertEquals(401, search(emptyList(), fareMediaId = "123456789").errorCode)
    }
}
