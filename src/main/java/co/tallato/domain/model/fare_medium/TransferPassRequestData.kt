package co.tallato.domain.model.fare_medium

import com.google.gson.annotations.SerializedName

/**
 * The body sent to move a pass from the fare medium it is on (the route's) to another of the
 * rider's fare media: the pass's uuid and the destination's uuid.
 */
class TransferPassRequestData(
    @SerializedName("pass_uuid") val passUuid: String,
    @SerializedName("to_uuid") val toUuid: String
)
