/*
 * Builds the one OkHttpClient and the one Retrofit over it, so every service interface made from
 * this Retrofit sends its calls through the token interceptor, parses bodies with Gson and adapts
 * calls to Rx or coroutine return types.
 */
package co.tallato.di.modules

import android.app.Application
import co.tallato.sdk.TallatoSDK
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import org.octa.tallato.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/**
 * The HTTP client of the app's server calls: it signs each call with the session's token.
 */
@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = TallatoSDK.SDKUtility.getAuthToken()
            // The token is read on each request, so one that appears or changes after sign-in is
            // used without rebuilding the client; a token abc goes out as Authorization: Bearer
            // abc.
            val request = chain.request().newBuilder()
            if (token != null && chain.request().header("Authorization") == null) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .build()

    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash, so api_base_url must end in
     * one.
     */
    @Provides
    @Singleton
    fun provideRetrofit(application: Application, okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(application.getString(R.string.api_base_url))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
}
