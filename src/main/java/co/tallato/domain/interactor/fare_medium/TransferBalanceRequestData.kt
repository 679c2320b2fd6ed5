/*
 * Holds a balance transfer request for JSON serialization with Gson, whose SerializedName
 * annotations map each private field to a snake_case key. The fields have no getters, so apart
 * from serialization they are visible only through equals, hashCode and toString. Those three give
 * data-class-style value equality over all four fields.
 */
package co.tallato.domain.interactor.fare_medium

import com.google.gson.annotations.SerializedName

class TransferBalanceRequestData(
    @SerializedName("from_uuid")
    private val fromUUID: String,
    @SerializedName("to_uuid")
    private val toUUID: String,
    @SerializedName("amount")
    private val amount: Int,
    @SerializedName("is_commuter_benefit_funds")
    private val isCommuterBenefitFund: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferBalanceRequestData) return false
        if (fromUUID != other.fromUUID) return false
        if (toUUID != other.toUUID) return false
        if (amount != other.amount) return false
        if (isCommuterBenefitFund != other.isCommuterBenefitFund) return false
        return true
    }

    /**
     * Combines the same four fields that equals compares, multiplying by 31 at each step. For
     * example, UUID hashes 1 and 2, amount 5 and a true flag give ((1*31+2)*31+5)*31+1 = 31869.
     * Large values wrap on Int overflow.
     */
    override fun hashCode(): Int {
        var result = fromUUID.hashCode()
        result = 31 * result + toUUID.hashCode()
        result = 31 * result + amount
        result = 31 * result + if (isCommuterBenefitFund) 1 else 0
        return result
    }

    override fun toString(): String {
        return "TransferBalanceRequestData(fromUUID=$fromUUID, toUUID=$toUUID, amount=$amount," +
                " isCommuterBenefitFund=$isCommuterBenefitFund)"
    }


}
