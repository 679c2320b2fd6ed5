package co.tallato.domain.model.ticket_storage

import co.tallato.sdk.Pass
import com.google.gson.annotations.SerializedName

/**
 * The answer to moving a pass between the server and this device: the passes this device keeps now.
 */
class TransferPassResponse(
    @SerializedName("passes") var passes: List<Pass>?
)
