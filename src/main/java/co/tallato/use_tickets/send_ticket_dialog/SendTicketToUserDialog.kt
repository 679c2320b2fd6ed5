/*
 * Shows a dialog that collects an email address, sends the given pass to it, and then reports
 * success or failure in the same dialog. onCreate reads the arguments set by newInstance and
 * injects dependencies. onActivityCreated wires email validation and the two buttons. Tapping send
 * hides this dialog behind a confirmation popup. Confirming shows it again and calls
 * sendPassViewModel, whose Result values switch the layout between progress, success and failure.
 * resultState keeps the outcome so a later tap on send can act on it.
 */
package co.tallato.use_tickets.send_ticket_dialog

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.DialogFragment

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.domain.model.common.Result
import co.tallato.helpers.RxEventBus
import co.tallato.use_tickets.UseTicketsEvents
import co.tallato.widgets.util.isOnline

import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding.widget.RxTextView

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.send_ticket_to_user_dialog.*

import org.octa.tallato.R

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SendTicketToUserDialog : DialogFragment() {
  /**
   * Email-validation stream created in onActivityCreated and unsubscribed in onDestroy.
   */
  private var subscription: Subscription? = null
  // 1 after the pass was sent, 2 after sending failed
  private var resultState: Int = 0
  /**
   * Set in onCreate from the fragment arguments and used for the send request and for analytics.
   */
  private lateinit var passUUID: String
  private lateinit var passName: String

  @Inject
  lateinit var sendPassViewModel: SendPassViewModel

  @Inject
  lateinit var eventBus: RxEventBus

  @Inject
  lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

  /**
   * The throttled stream skips the current text, so a non-empty address is checked again here on
   * every resume. When offline, the form and send button are replaced by an error message, leaving
   * cancel as the only action.
   */
  override fun onResume() {
    super.onResume()
    dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT)
    // An empty field is not checked, so no error shows before the user types.
    if(email.text.toString().isNotEmpty())
      send.isEnabled = isValidEmail(email.text.toString())

    if (!activity!!.isOnline()) {
      title.text = getString(R.string.change_password_popup_conErrorTitle)
      message.text = getString(R.string.change_password_Popup_con_error_body)
      send.visibility = View.GONE
      email_layout.visibility = View.GONE
      cancel.text = getString(R.string.popup_dismiss)
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    dialog?.setCancelable(false)
    send.isEnabled = false
    isCancelable = false
    // A value passes only after 500 ms with no further typing. skip(1) drops the first emission,
    // which carries the initial text. Results arrive on the main thread because isValidEmail
    // writes to views.
    subscription = RxTextView.textChanges(email)
        .throttleWithTimeout(500, TimeUnit.MILLISECONDS)
        .skip(1)
        .observeOn(AndroidSchedulers.mainThread())
        .map { entry -> entry.toString() }
        .map { isValidEmail(it) }
        .subscribe {
          send.isEnabled = it
        }

    cancel.setOnClickListener {
      dialog?.dismiss()
    }

    send.setOnClickListener {
      // After success the send button reads ok, so tapping it asks listeners to clear the cache
      // and reload, then closes the dialog.
      if (resultState == 1) {
        eventBus.postEvent(UseTicketsEvents.ClearCacheReload())
        dialog?.dismiss()
      } else {
        // hide keeps the dialog and its views alive, so the confirmation popup can show it again.
        dialog?.hide()
        askSendPassConfirmation()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The !! throws if the argument is missing, so instances must be built with newInstance.
    passUUID = arguments?.getString(KEY_PASS_UUID)!!
    passName = arguments?.getString(KEY_PASS_NAME)!!
    CustomerMobileApp.getComponent().inject(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.send_ticket_to_user_dialog, container, false)
  }

  companion object {
    private const val KEY_PASS_UUID = "PASS_UUID"
    private const val KEY_PASS_NAME = "PASS_NAME"

    fun newInstance(passUuid: String, passName: String): SendTicketToUserDialog {
      val dialog = SendTicketToUserDialog()
      val bundle = Bundle()
      bundle.putString(KEY_PASS_UUID, passUuid)
      bundle.putString(KEY_PASS_NAME, passName)
      dialog.arguments = bundle
      return dialog
    }
  }

  override fun onDestroy() {
    // Unsubscribes here, not in onDestroyView.
    subscription?.unsubscribe()
    super.onDestroy()
  }

  /**
   * Inserts the typed email into the confirmation text. Cancel dismisses this dialog as well, so
   * nothing is sent.
   */
  private fun askSendPassConfirmation() {

    activity?.let {
      val builder = MaterialDialog.Builder(it)

      val content = String.format(getString(R.string.send_ticket_dialog_confirmation),
          email.text.toString())
      builder.content(content).positiveText(R.string.ok)
          .onPositive { confirmationPopUp, _ ->
            confirmationPopUp.dismiss()
            dialog?.show()
            sendPass()
          }.negativeText(R.string.popup_cancel)
          .onNegative { confirmationPopUp, _ ->
            confirmationPopUp.dismiss()
            dialog?.dismiss()
          }.show()
    }
  }

  private fun sendPass() {
    closeKeyBoard(email.windowToken)
    // Observed with this fragment as lifecycle owner, so every Result the view model emits updates
    // the dialog while it is active.
    sendPassViewModel.sendPass(passUUID, email.text.toString()).observe(this, { it ->
      it?.let {
        when (it) {
          is Result.Loading -> showProgressBar()
          is Result.Success -> {
            hideProgressBar()
            email_layout.visibility = View.GONE
            cancel.visibility = View.GONE
            send.text = getString(R.string.ok)
            message.text = getString(R.string.msg_send_ticket_success)
            title.text = getString(R.string.send_ticket_success_alert_title)
            resultState = 1
            analyticsPlatformAdapter.featureSendTicket(passUUID, passName, "success", "")
          }
          is Result.Failure -> {
            hideProgressBar()
            // A failure with no error entries leaves the form and the send button as they were, so
            // tapping send starts the confirmation again.
            if (!it.bmError.isEmpty()) {
              email_layout.visibility = View.GONE
              send.visibility = View.GONE
              cancel.text = getString(R.string.ok)
              message.text = it.bmError.first().message
              title.text = getString(R.string.send_ticket_failure_alert_title)
              analyticsPlatformAdapter.featureSendTicket(passUUID, passName, "failure",
                  it.bmError.first().message)
            }
            resultState = 2
          }
        }
      }
    })
  }

  /**
   * Hiding the buttons prevents a second send during loading. INVISIBLE rather than GONE keeps the
   * dialog's size.
   */
  private fun showProgressBar() {
    message.visibility = View.INVISIBLE
    email_layout.visibility = View.INVISIBLE
    buttonLayout.visibility = View.INVISIBLE
    progressBar.visibility = View.VISIBLE
  }

  private fun hideProgressBar() {
    message.visibility = View.VISIBLE
    email_layout.visibility = View.VISIBLE
    buttonLayout.visibility = View.VISIBLE
    progressBar.visibility = View.INVISIBLE
  }

  /**
   * Also sets the field's error text as a side effect, so both onResume and the text stream update
   * the message shown under the field.
   */
  private fun isValidEmail(emailStr: String): Boolean {
    return if (Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
      email_layout.error = ""
      true
    } else {
      email_layout.error = getString(R.string.sign_in_invalid_email)
      false
    }
  }

  /**
   * Hides the keyboard using the email field's window token. context!! throws if the fragment is
   * detached.
   */
  private fun closeKeyBoard(windowToken: IBinder) {
    val inputManager = context!!
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(windowToken, 0)
  }
}
