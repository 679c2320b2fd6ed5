package co.tallato.userphoto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/**
 * What an account photo must show, before the rider takes or picks one. Its back stack entry
 * (named after this class) is where the upload returns to: the upload pops it with itself.
 */
class AccountPhotoStandardsFragment : BaseMvvmFragment() {

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_account_photo_standards, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            (context as AppCompatActivity).replaceFragment(AccountPhotoUploadFragment(), R.id.fragment, true)
        }
    }
}
