/*
 * Checks how HostCardEmulatorService answers APDUs from an NFC reader: the reply depends on
 * whether the cards tab has handed it a code. Commands go straight to processCommandApdu and
 * replies are compared as hex. A code is handed over, or cleared with null, through onStartCommand
 * with the payload extra.
 */
package co.tallato.nfc

import android.content.Intent
import co.tallato.data.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A reader talking to the card the phone emulates: it selects the app's AID, then reads the code
 * the cards tab handed to the service.
 */
@RunWith(RobolectricTestRunner::class)
class HostCardEmulatorServiceTest {

    private val service = Robolectric.buildService(HostCardEmulatorService::class.java).create().get()
    private val aid = service.getString(R.string.aid)
    /**
     * A select of the app's AID, built from the aid string in resources with a trailing byte.
     */
    private val select = Utils.hexStringToByteArray("00A4040010${aid}00")
    private val getResponse = Utils.hexStringToByteArray("00C0000000")

    /**
     * Passes null for the reader extras and hex-encodes the non-null reply.
     */
    private fun send(command: ByteArray) = Utils.toHex(service.processCommandApdu(command, null)!!)

    private fun handOver(payload: ByteArray?) {
        val intent = Intent(service, HostCardEmulatorService::class.java)
        intent.putExtra(HostCardEmulatorService.BARCODE_PAYLOAD_EXTRA, payload)
        // The same path the cards tab uses; a null payload clears the held code.
        service.onStartCommand(intent, 0, 1)
    }

    @Test
    fun aReaderSelectsTheAidAndReadsTheCodeUntilTheCardsTabClearsIt() {
        // With no code handed over yet, even the select is refused.
        assertEquals("6A82", send(select))

        handOver(Utils.hexStringToByteArray("0102A0FF"))
        assertEquals("9000", send(select))
        // A select without the trailing byte is accepted too.
        assertEquals("9000", send(Utils.hexStringToByteArray("00A40400$aid")))
        // The reply is the handed-over payload followed by the 9000 status word.
        assertEquals("0102A0FF9000", send(getResponse))
        // A command other than select and get-response gets 6F00.
        assertEquals("6F00", send(Utils.hexStringToByteArray("00B0000000")))

        handOver(null)
        // Once the code is cleared, get-response fails as select did at the start.
        assertEquals("6A82", send(getResponse))
    }
}
