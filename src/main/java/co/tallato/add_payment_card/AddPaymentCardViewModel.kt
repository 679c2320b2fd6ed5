package co.tallato.add_payment_card

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import co.tallato.domain.interactor.payments.AddPaymentMethodV2UseCase
import co.tallato.domain.model.common.Result
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.sdk.post_body.PostPaymentMethod

import javax.inject.Inject

/**
 * Saves a card on the server from the add-card form.
 */
class AddPaymentCardViewModel @Inject constructor(
    private val addPaymentMethodV2UseCase: AddPaymentMethodV2UseCase
) : ViewModel() {

    /** Loading, then the rider's payment methods with the new card, or Failure. */
    fun addCard(cardNumber: String, expirationMonth: String, expirationYear: String, cvv: String, zipCode: String,
                address: String, label: String, firstName: String, lastName: String, city: String,
                countryCode: String?, state: String, email: String, isCommuterBenefits: Boolean): LiveData<Result<PaymentMethods>>? =
        addPaymentMethodV2UseCase.getLiveData(PostPaymentMethod(cardNumber, expirationMonth, expirationYear,
            label.ifEmpty { null }, cvv, zipCode, address, firstName.ifEmpty { null }, lastName.ifEmpty { null },
            city.ifEmpty { null }, countryCode, state.ifEmpty { null }, email.ifEmpty { null }, isCommuterBenefits))
}
