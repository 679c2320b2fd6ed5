package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.sdk.model.rest.response.AcceptedPaymentsResponse
import co.tallato.sdk.model.rest.response.OrderResponse
import co.tallato.sdk.model.rest.response.PayPalClientToken
import co.tallato.sdk.post_body.PostOrder
import co.tallato.sdk.post_body.PostOrderPayment

/**
 * Buying the store's products: the organization's accepted payments, and orders (create, apply a
 * promo code, pay); the PayPal client's token.
 */
interface ProductRepository : Repository {

    suspend fun getAcceptedPaymentMethods(organizationUuid: String?): Response<AcceptedPaymentsResponse>

    suspend fun createOrder(postOrder: PostOrder): Response<OrderResponse>

    suspend fun applyPromoCode(orderUuid: String, promoCode: String): Response<OrderResponse>

    suspend fun makePayment(orderUuid: String, payment: PostOrderPayment): Response<OrderResponse>

    /** The token the PayPal client starts with, for adding a PayPal account. */
    suspend fun getPayPalClientToken(): Response<PayPalClientToken>
}
