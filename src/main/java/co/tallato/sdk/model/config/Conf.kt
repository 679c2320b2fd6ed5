package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

/**
 * The organization's configuration as the app ships it (assets/conf.json): the organization and
 * the configuration of each of its client apps.
 */
data class Conf(

    @SerializedName("organization")
    val organization: Organization = Organization(),

    @SerializedName("clients")
    val clients: Clients = Clients()
)
