/*
 * Whether attaching the passes succeeded; null when the server leaves it out.
 */
package co.tallato.domain.model.unattached_pass

import com.google.gson.annotations.SerializedName

class AttachPassResponse(
    @SerializedName("success") val success: Boolean?
)
