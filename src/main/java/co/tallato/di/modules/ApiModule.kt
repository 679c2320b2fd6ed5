/*
 * Builds the four service interfaces from the one Retrofit instance; Retrofit.create returns a
 * proxy that turns each annotated interface method into an HTTP call through Retrofit's client.
 * Each is @Singleton, so every store injected with one of them shares the same proxy, made once
 * per component.
 */
package co.tallato.di.modules

import co.tallato.data.net.AccountRestApi
import co.tallato.data.net.CoroutineAccountApi
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import javax.inject.Singleton

@Module
class ApiModule {

    @Provides
    @Singleton
    fun provideAccountRestApi(retrofit: Retrofit): AccountRestApi = retrofit.create(AccountRestApi::class.java)

    @Provides
    @Singleton
    fun provideCoroutineAccountApi(retrofit: Retrofit): CoroutineAccountApi = retrofit.create(CoroutineAccountApi::class.java)

    @Provides
    @Singleton
    fun provideOvertureRestApi(retrofit: Retrofit): OvertureRestApi = retrofit.create(OvertureRestApi::class.java)

    @Provides
    @Singleton
    fun provideCoroutineOvertureApi(retrofit: Retrofit): CoroutineOvertureApi = retrofit.create(CoroutineOvertureApi::class.java)
}
