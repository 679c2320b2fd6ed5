/*
 * Hands the Application given to the module's constructor, and objects built from it, to the
 * graph. Context is bound to that same Application, so a Context injected through this binding is
 * never an Activity. Gson alone is @Singleton, built once and shared.
 */
package co.tallato.di.modules

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    fun provideApplication(): Application = application

    @Provides
    fun provideContext(): Context = application

    @Suppress("DEPRECATION")
    @Provides
    fun provideSharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()
}
