package co.tallato.sdk.passcache

import android.util.LruCache

/**
 * The passes kept in memory, by uuid. evictAll() empties it, so passes are read afresh after a
 * change on the server.
 */
class PassCacheManager private constructor() {

    private val passes = LruCache<String, Any>(MAX_PASSES)

    fun evictAll() = passes.evictAll()

    companion object {
        private const val MAX_PASSES = 100
        private val instance = PassCacheManager()

        @JvmStatic
        fun get(): PassCacheManager = instance
    }
}
