package co.tallato.nfc

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.nfc.cardemulation.HostApduService
import android.os.Bundle

import co.tallato.data.util.Utils

import kotlin.jvm.JvmField

import org.octa.tallato.R

@SuppressLint("NewApi")
class HostCardEmulatorService : HostApduService() {
    companion object {
        private val logPrefix = "Host Card Emulator: "
        private val successStatus = "9000"
        private val unknownErrorStatus = "6F00"
        private val fileNotFoundStatus = "6A82"
        private val getResponseHeader = "00C0"

        @JvmField
        val BARCODE_PAYLOAD_EXTRA = "INTENT_BARCODE_PAYLOAD"
    }

    private var payload: ByteArray? = null

    override fun onDeactivated(reason: Int) {
        "Deactivated: $reason"
    }

    /**
     * The read reply is the barcode bytes followed by the success status, so a single answer
     * carries data and status. A missing extra clears the payload, so later commands get file not
     * found.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        val barcodePayload = extras?.getByteArray(BARCODE_PAYLOAD_EXTRA)
        val successBytes = Utils.hexStringToByteArray(successStatus)
        payload = if (barcodePayload != null) Utils.concatArrays(barcodePayload, successBytes) else null
        // Not restarted after being killed, so it never runs with a stale payload.
        return Service.START_NOT_STICKY
    }

    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray? {
        // A null command is answered with the unknown error status.
        commandApdu ?: return Utils.hexStringToByteArray(unknownErrorStatus)
        try {
            val hexCmd = Utils.toHex(commandApdu)

            // No payload was passed to the service, so report file not found
            if (payload == null)
                return Utils.hexStringToByteArray(fileNotFoundStatus)

            /**
             *  The code below checks if the host communicating with the card is trying to select the assigned AID.
             *
             *  In a select command the AID starts at hex character 10 of the command
             */
            if (hexCmd.length >= 42) {
                // Characters 10 to 41 are 32 hex characters, that is bytes 5 to 20 of the command.
                val commandStart = hexCmd.substring(10, 42)
                if (commandStart == getString(R.string.aid)) {
                    return Utils.hexStringToByteArray(successStatus)
                }
            }

            // Fallback match for commands shorter than 42 characters or an AID at another offset;
            // case is ignored.
            val selectCommand = hexCmd.contains(getString(R.string.aid), ignoreCase = true)

            if (selectCommand)
                return Utils.hexStringToByteArray(successStatus)

            /**
             *  The code below checks for a read command from the host device and answers it with the payload
             */
            val isReadCommand = hexCmd.startsWith(getResponseHeader)

            // The payload is a mutable property, so the null fallback stays even after the earlier
            // check.
            return if (isReadCommand) payload ?: Utils.hexStringToByteArray(unknownErrorStatus)
            else {
                Utils.hexStringToByteArray(unknownErrorStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure still sends a status word.
            return Utils.hexStringToByteArray(unknownErrorStatus)
        }
    }
}
