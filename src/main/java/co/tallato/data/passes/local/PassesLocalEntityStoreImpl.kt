/*
 * Backs the local passes store with the PassCacheDatabaseManager instance for the application. The
 * instance is fetched again on every call and is not held in a field.
 */
package co.tallato.data.passes.local

import android.app.Application
import co.tallato.sdk.Pass
import co.tallato.sdk.PassCacheDatabaseManager

class PassesLocalEntityStoreImpl(private val application: Application) : PassesLocalEntityStore {

    override fun getPasses(): List<Pass> = PassCacheDatabaseManager.getInstance(application).getPasses()

    override fun savePasses(passes: List<Pass>) = PassCacheDatabaseManager.getInstance(application).savePasses(passes)

    override fun updatePasses(passes: List<Pass>) = PassCacheDatabaseManager.getInstance(application).updatePasses(passes)
}
