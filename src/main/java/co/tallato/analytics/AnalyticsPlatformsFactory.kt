/*
 * Builds the list of analytics platforms for a set of build identifiers. An identifier whose
 * service is "firebase" yields a FirebaseAnalyticsAdapter, and any other service is dropped.
 */
package co.tallato.analytics

import co.tallato.sdk.model.config.BuildIdentifier

object AnalyticsPlatformsFactory {
    private fun createAnalyticsPlatformFromBuildIdentifier(buildIdentifier: BuildIdentifier): AnalyticsPlatform? {
        return when (buildIdentifier.service) {
            "firebase" -> FirebaseAnalyticsAdapter()
            else -> null
        }
    }

    @JvmStatic
    fun getAnalyticsPlatforms(buildIdentifiers: List<BuildIdentifier>): List<AnalyticsPlatform> {
        val analyticsPlatforms: MutableList<AnalyticsPlatform> = ArrayList()
        // Output keeps input order. For example, [firebase, other, firebase] gives two adapters.
        for (buildIdentifier in buildIdentifiers) {
            val analyticsPlatform = createAnalyticsPlatformFromBuildIdentifier(buildIdentifier)
            analyticsPlatform?.let { analyticsPlatforms.add(it) }
        }
        return analyticsPlatforms
    }
}
