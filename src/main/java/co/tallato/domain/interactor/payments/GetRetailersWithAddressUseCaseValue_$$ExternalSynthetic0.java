/*
 * Declares an empty public class with no fields or methods.
 */
package co.tallato.domain.interactor.payments;

public class GetRetailersWithAddressUseCaseValue_$$ExternalSynthetic0 {
}
