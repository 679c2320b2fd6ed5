// Placeholder: built on branch i9b.
package co.tallato.shopping_cart

import androidx.appcompat.app.AppCompatActivity

class AcceptPaymentActivity : AppCompatActivity()
