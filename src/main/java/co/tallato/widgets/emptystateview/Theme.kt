/*
 * Pairs each empty-state theme with four color resource IDs, which EmptyStateView resolves into
 * background, accent and text colors.
 */
package co.tallato.widgets.emptystateview

import org.octa.tallato.R

/**
 * Declaration order matters: EmptyStateView picks a constant by the integer ordinal from its XML
 * attribute, so reordering or inserting constants changes which theme an existing value selects.
 */
enum class Theme(val backgroundColor: Int,
                 val accentColor: Int,
                 val primaryTextColor: Int,
                 val secondaryTextColor: Int) {

    ACCENT(R.color.orgAccentBackgroundColor,
            R.color.orgAccentAccentColor,
            R.color.orgAccentPrimaryTextColor,
            R.color.orgAccentSecondaryTextColor),

    BACKGROUND(R.color.orgBackgroundBackgroundColor,
            R.color.orgBackgroundAccentColor,
            R.color.orgBackgroundPrimaryTextColor,
            R.color.orgBackgroundSecondaryTextColor),

    COLLECTION(R.color.orgCollectionBackgroundColor,
            R.color.orgCollectionAccentColor,
            R.color.orgCollectionPrimaryTextColor,
            R.color.orgCollectionSecondaryTextColor),

    DATA(R.color.orgDataBackgroundColor,
            R.color.orgDataAccentColor,
            R.color.orgDataPrimaryTextColor,
            R.color.orgDataSecondaryTextColor)
}
