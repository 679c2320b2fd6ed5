package co.tallato.sdk.passcache

import android.util.LruCache
import co.tallato.sdk.Passes

/**
 * The pass lists read from the server, kept in memory by the request that read them. evictAll()
 * empties it, so passes are read afresh after a change on the server.
 */
class PassCacheManager private constructor() {

    private val passes = LruCache<String, Passes>(MAX_LISTS)

    fun getPasses(request: String): Passes? = passes.get(request)

    fun putPasses(request: String, list: Passes) {
        passes.put(request, list)
    }

    fun evictAll() = passes.evictAll()

    companion object {
        private const val MAX_LISTS = 100
        private val instance = PassCacheManager()

        @JvmStatic
        fun get(): PassCacheManager = instance
    }
}
