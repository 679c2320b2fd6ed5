/*
 * Builds the app's on-device stores. Two stores work through the default SharedPreferences with
 * Gson, two through database helpers, passes through the Application alone, and two are empty
 * anonymous implementations. The database helpers are @Singleton, so each notification or
 * user-photo store, though built anew on every injection, works on the one helper.
 */
package co.tallato.di.modules

import android.app.Application
import android.content.SharedPreferences
import co.tallato.data.fare_medium.local.FareMediumLocalEntityStore
import co.tallato.data.fare_medium.local.FareMediumLocalEntityStoreImpl
import co.tallato.data.cart.local.CartItemsLocalEntityStore
import co.tallato.data.cart.local.CartItemsLocalEntityStoreImpl
import co.tallato.data.newStoreFilters.local.NewFiltersLocalEntityStore
import co.tallato.data.notification.local.NotificationDbHelper
import co.tallato.data.notification.local.NotificationLocalEntityStore
import co.tallato.data.notification.local.NotificationLocalEntityStoreImpl
import co.tallato.data.passes.local.PassesLocalEntityStore
import co.tallato.data.passes.local.PassesLocalEntityStoreImpl
import co.tallato.data.payments.local.PaymentsLocalEntityStore
import co.tallato.data.userphoto.local.UserPhotoDbHelper
import co.tallato.data.userphoto.local.UserPhotoLocalEntityStore
import co.tallato.data.userphoto.local.UserPhotoLocalEntityStoreImpl
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class LocalEntityStoreModule {

    @Provides
    fun provideFareMediumLocalEntityStore(sharedPreferences: SharedPreferences, gson: Gson): FareMediumLocalEntityStore =
        FareMediumLocalEntityStoreImpl(sharedPreferences, gson)

    /**
     * An object with no overrides compiles only because PaymentsLocalEntityStore declares no
     * abstract members, so any call on it runs the interface's default bodies.
     */
    @Provides
    fun providePaymentsLocalEntityStore(): PaymentsLocalEntityStore = object : PaymentsLocalEntityStore {}

    @Provides
    fun provideCartItemsLocalEntityStore(sharedPreferences: SharedPreferences, gson: Gson): CartItemsLocalEntityStore =
        CartItemsLocalEntityStoreImpl(sharedPreferences, gson)

    /**
     * As with payments, every member this object has comes from the interface's defaults.
     */
    @Provides
    fun provideNewFiltersLocalEntityStore(): NewFiltersLocalEntityStore = object : NewFiltersLocalEntityStore {}

    /**
     * Scoped, so each NotificationLocalEntityStoreImpl built below receives this one helper rather
     * than a new one.
     */
    @Provides
    @Singleton
    fun provideNotificationDbHelper(application: Application): NotificationDbHelper = NotificationDbHelper(application)

    @Provides
    fun provideNotificationLocalEntityStore(application: Application, dbHelper: NotificationDbHelper): NotificationLocalEntityStore =
        NotificationLocalEntityStoreImpl(application, dbHelper)

    /**
     * Same sharing as the notification helper: one UserPhotoDbHelper for every user-photo store.
     */
    @Provides
    @Singleton
    fun provideUserPhotoDbHelper(application: Application): UserPhotoDbHelper = UserPhotoDbHelper(application)

    @Provides
    fun provideUserPhotoLocalEntityStore(application: Application, dbHelper: UserPhotoDbHelper): UserPhotoLocalEntityStore =
        UserPhotoLocalEntityStoreImpl(application, dbHelper)

    @Provides
    fun providePassesLocalEntityStore(application: Application): PassesLocalEntityStore = PassesLocalEntityStoreImpl(application)
}
