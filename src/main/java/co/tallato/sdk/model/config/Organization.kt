package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class Organization(

    @SerializedName("uuid")
    val uuid: String? = null,

    @SerializedName("display_name")
    val displayName: String? = null,

    @SerializedName("short_display_name")
    val shortDisplayName: String? = null,

    @SerializedName("is_connect_app")
    val isConnectApp: Boolean = false,

    /** Whether riders pick one of several agencies before buying. */
    @SerializedName("is_multi_agency")
    val isMultiAgency: Boolean = false,

    @SerializedName("child_organizations")
    val childOrganizations: List<ChildOrganization>? = null,

    @SerializedName("domain")
    val domain: Domain? = null,

    @SerializedName("app_rating_configuration")
    val appRatingConfiguration: AppRatingConfiguration? = null,

    @SerializedName("deeplink_configuration")
    val deeplinkConfiguration: DeeplinkConfiguration? = null,

    @SerializedName("pass_configuration")
    val passConfiguration: PassConfiguration = PassConfiguration(),

    /** The organizations (uuids) whose passes can be selected and activated several at once. */
    @SerializedName("multi_passes_activation")
    val multiPassesActivation: List<String>? = null,

    /** The organizations (uuids) whose passes show the long names of origin and destination. */
    @SerializedName("display_long_name_for_od")
    val displayLongNameForOd: List<String> = emptyList(),

    /** The rows of an active pass, in order. */
    @SerializedName("pass_row_configurations")
    val passRowConfigurations: List<PassViewRowConfiguration> = emptyList(),

    /**
     * The rows of a fare medium (card). An organization that lists any gets the card wallet as its
     * home screen instead of the ticket tabs.
     */
    @SerializedName("fare_medium_row_configurations")
    val fareMediumRowConfigurations: List<PassViewRowConfiguration> = emptyList()
)
