/*
 * Builds each part of the remote config from the others: Dagger passes the database to the helper
 * and the client to the service, whose base URL comes from the application's string resources.
 */
package co.tallato.sdk.di.modules

import android.app.Application
import co.tallato.sdk.remote_config.RemoteConfigHelper
import co.tallato.sdk.remote_config.RemoteConfigService
import co.tallato.sdk.remote_config.db.RemoteConfigDatabase
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import org.octa.tallato.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The remote config's parts, for the SDK's own Dagger graph.
 */
@Module
class RemoteConfigModule(private val application: Application) {

    /**
     * No scope is set here, so each injection gets a new client with OkHttp's default settings.
     */
    @Provides
    fun provideOKHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    @Provides
    fun provideRemoteConfigDb(): RemoteConfigDatabase = RemoteConfigDatabase()

    @Provides
    fun provideRemoteConfigHelper(remoteConfigDatabase: RemoteConfigDatabase): RemoteConfigHelper =
        RemoteConfigHelper(remoteConfigDatabase)

    /**
     * Retrofit needs this base URL to end in a slash; Gson converts the bodies.
     */
    @Provides
    fun provideRemoteConfigService(okHttpClient: OkHttpClient): RemoteConfigService = Retrofit.Builder()
        .baseUrl(application.getString(R.string.api_base_url))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RemoteConfigService::class.java)
}
