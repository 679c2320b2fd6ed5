package co.tallato.data.passes.local

import co.tallato.sdk.Pass

/** The passes this device keeps. */
interface PassesLocalEntityStore {
    fun getPasses(): List<Pass>

    /** Keeps these passes too, replacing kept ones of the same uuid. */
    fun savePasses(passes: List<Pass>)

    /** Replaces the kept passes of these uuids. */
    fun updatePasses(passes: List<Pass>)
}
