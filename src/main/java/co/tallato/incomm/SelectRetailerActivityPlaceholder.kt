// Placeholder: built on branch i10b.
package co.tallato.incomm

import androidx.appcompat.app.AppCompatActivity

class SelectRetailerActivity : AppCompatActivity()
