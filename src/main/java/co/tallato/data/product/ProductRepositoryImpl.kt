/*
 * Passes calls for payment methods, orders, promo codes, payments and the PayPal client token
 * straight to the coroutine API and returns each server Response unchanged. applyPromoCode and
 * makePayment both name an existing order by its uuid and both return an OrderResponse.
 */
package co.tallato.data.product

import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.ProductRepository
import co.tallato.sdk.model.rest.response.AcceptedPaymentsResponse
import co.tallato.sdk.model.rest.response.OrderResponse
import co.tallato.sdk.model.rest.response.PayPalClientToken
import co.tallato.sdk.post_body.PostOrder
import co.tallato.sdk.post_body.PostOrderPayment

/**
 * Orders and accepted payments; they always go to the server.
 */
class ProductRepositoryImpl(private val api: CoroutineOvertureApi) : ProductRepository {

    /**
     * A null organizationUuid goes on to the API as null.
     */
    override suspend fun getAcceptedPaymentMethods(organizationUuid: String?): Response<AcceptedPaymentsResponse> =
        api.getAcceptedPaymentMethods(organizationUuid)

    override suspend fun createOrder(postOrder: PostOrder): Response<OrderResponse> = api.createOrder(postOrder)

    /**
     * The promo code is sent in a one-key body under promo_code.
     */
    override suspend fun applyPromoCode(orderUuid: String, promoCode: String): Response<OrderResponse> =
        api.applyPromoCode(orderUuid, mapOf("promo_code" to promoCode))

    /**
     * The payment object is sent as given, under the order's uuid.
     */
    override suspend fun makePayment(orderUuid: String, payment: PostOrderPayment): Response<OrderResponse> =
        api.makePayment(orderUuid, payment)

    override suspend fun getPayPalClientToken(): Response<PayPalClientToken> = api.getPayPalClientToken()
}
