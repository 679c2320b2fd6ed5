package co.tallato.sdk.model.menu;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A configured menu: the groups shown to a signed-in rider, those shown to a signed-out one, and
 * the groups for either. Java, because callers read its lists both as getters and as properties.
 */
public class MenuList {

    @SerializedName("menu_groups")
    private List<MenuGroup> menuGroups;

    @SerializedName("signed_in_menu_groups")
    private List<MenuGroup> signedInMenuGroups;

    @SerializedName("signed_out_menu_groups")
    private List<MenuGroup> signedOutMenuGroups;

    public List<MenuGroup> getMenuGroups() {
        return menuGroups;
    }

    public List<MenuGroup> getSignedInMenuGroups() {
        return signedInMenuGroups;
    }

    public List<MenuGroup> getSignedOutMenuGroups() {
        return signedOutMenuGroups;
    }
}
