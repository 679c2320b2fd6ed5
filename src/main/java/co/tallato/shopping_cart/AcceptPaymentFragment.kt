// Placeholder: built on branch i9b.
package co.tallato.shopping_cart

import androidx.fragment.app.Fragment

class AcceptPaymentFragment : Fragment() {
    companion object {
        fun newInstance(): AcceptPaymentFragment = AcceptPaymentFragment()
    }
}
