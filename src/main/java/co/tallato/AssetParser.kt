package co.tallato

import javax.inject.Inject

/**
 * Reader of the data files the app ships in its assets.
 */
class AssetParser @Inject constructor()
