// Placeholder: built with issue 11 (transit cards).
package co.tallato.manage

import androidx.appcompat.app.AppCompatActivity

class ManageCardsActivity : AppCompatActivity()
