/*
 * Lists the supported card brands, each with a display name, a number-prefix regex, a logo
 * resource and the expected CVV and number lengths. A name-keyed map is built once in the
 * companion and backs two lookups. One lookup takes a card number, strips whitespace and returns
 * the only brand whose regex matches. The other takes a brand name and ignores case. Both return
 * DEFAULT for empty input or when no single brand fits.
 */
package co.tallato.add_payment_card

import android.text.TextUtils
import java.util.regex.Pattern
import org.octa.tallato.R

enum class PaymentCard(internal val cardName: String, private val pattern: Pattern, val typeImage: Int, val cvvLength: Int, val numberLength: Int) {

    AMERICAN_EXPRESS(
            "American Express",
            Pattern.compile("^3[47][0-9]*$"),
            R.mipmap.ic_american_express,
            4,
            15
    ),

    DINERS_CLUB(
            "Diners Club",
            Pattern.compile("^3(?:0[0-5]|[68])[0-9]*$"),
            R.mipmap.ic_diners_club,
            3,
            14
    ),

    DISCOVER(
            "Discover",
            Pattern.compile("^6(?:011|5)[0-9]*$"),
            R.mipmap.ic_discover,
            3,
            16
    ),

    /**
     * The UnionPay and Maestro patterns require a full-length number, while the other brands
     * accept a bare prefix. So "6200" matches neither of them, matches nothing else, and resolves
     * to DEFAULT.
     */
    UNION_PAY(
            "UnionPay",
            Pattern.compile("^(62[0-9]{14,17})$"),
            R.drawable.unionpay_light,
            3,
            16
    ),

    MAESTRO(
            "Maestro",
            Pattern.compile("^(5018|5020|5038|5893|6304|6759|6761|6762|6763|676770|676774)[0-9]{8,15}$"),
            R.drawable.ic_maestro,
            3,
            16
    ),

    JCB(
            "JCB",
            Pattern.compile("^(?:2131|1800|35)[0-9]*$"),
            R.mipmap.ic_jcb,
            3,
            16
    ),
    MASTERCARD(
            "MasterCard",
            Pattern.compile("^5[1-5]\\d{0,14}$|^2(?:2(?:2[1-9]|[3-9]\\d)|[3-6]\\d\\d|7(?:[01]\\d|20))\\d{0,12}$"),
            R.mipmap.ic_mastercard,
            3,
            16
    ),
    VISA(
            "Visa",
            Pattern.compile("^4[0-9]*$"),
            R.mipmap.ic_visa_electron,
            3,
            16
    ),
    /**
     * Its empty pattern matches only an empty string, and its -1 lengths mean that no
     * brand-specific length applies.
     */
    DEFAULT(
            "Default",
            Pattern.compile(""),
            R.mipmap.ic_default_card,
            -1,
            -1
    );

    companion object {
        /**
         * Keyed by cardName, which differs for every entry, so every entry lands in the map.
         */
        private val cardsByName = HashMap<String, PaymentCard>()

        init {
            for (card in PaymentCard.values()) {
                cardsByName[card.cardName] = card
            }
        }

        private fun doesNumberMatchesPattern(number: String, pattern: Pattern): Boolean {
            return pattern.matcher(number).matches()
        }

        private fun getPaymentCard(): HashMap<String, PaymentCard> {
            return cardsByName
        }

        fun fromPaymentCardNumber(number: String): PaymentCard {
            if (TextUtils.isEmpty(number))
                return DEFAULT

            // For example, "4111 1111 1111 1111" becomes sixteen digits that only VISA's pattern
            // matches, so VISA is returned. Input made only of whitespace becomes empty, and only
            // DEFAULT's pattern matches it.
            val formatedNumber = number.replace("\\s+".toRegex(), "")
            val matchingCards = HashSet<PaymentCard>()
            val cards = getPaymentCard().values
            for (card in cards) {
                if (doesNumberMatchesPattern(formatedNumber, card.pattern)) {
                    matchingCards.add(card)
                }
            }
            return if (matchingCards.size == 1) {
                (matchingCards.iterator().next())
            } else DEFAULT
        } // A number that matches several card types falls back to DEFAULT

        /**
         * Compares against cardName ignoring case, so "visa" yields VISA and "default" yields
         * DEFAULT; unknown names also give DEFAULT.
         */
        fun fromPaymentCardType(paymentCardType: String?): PaymentCard {
            if (paymentCardType == null || paymentCardType.isEmpty())
                return DEFAULT

            val cards = getPaymentCard().values
            for (card in cards) {
                if (card.cardName.equals(paymentCardType, ignoreCase = true)) {
                    return card
                }
            }
            return DEFAULT
        }
    }
}
