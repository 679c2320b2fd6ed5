package co.tallato.di.modules

import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.Conf
import dagger.Module
import dagger.Provides

/**
 * The organization's configuration, which ConfHelper (an @Inject class) reads.
 */
@Module
class ConfigModule {

    @Provides
    fun provideConf(): Conf = TallatoSDK.SDKUtility.getConf()
}
