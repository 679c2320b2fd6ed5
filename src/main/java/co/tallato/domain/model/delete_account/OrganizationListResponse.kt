package co.tallato.domain.model.delete_account

import com.google.gson.annotations.SerializedName

/** The organizations that share the user's account. */
class OrganizationListResponse(
    @SerializedName("organizations") val organizations: List<Organization>
) {
    class Organization(@SerializedName("name") val name: String)
}
