package co.tallato.di.modules

import android.content.SharedPreferences
import co.tallato.data.fare_medium.local.FareMediumLocalEntityStore
import co.tallato.data.fare_medium.local.FareMediumLocalEntityStoreImpl
import co.tallato.data.newStoreFilters.local.NewFiltersLocalEntityStore
import co.tallato.data.payments.local.PaymentsLocalEntityStore
import com.google.gson.Gson
import dagger.Module
import dagger.Provides

@Module
class LocalEntityStoreModule {

    @Provides
    fun provideFareMediumLocalEntityStore(sharedPreferences: SharedPreferences, gson: Gson): FareMediumLocalEntityStore =
        FareMediumLocalEntityStoreImpl(sharedPreferences, gson)

    @Provides
    fun providePaymentsLocalEntityStore(): PaymentsLocalEntityStore = object : PaymentsLocalEntityStore {}

    @Provides
    fun provideNewFiltersLocalEntityStore(): NewFiltersLocalEntityStore = object : NewFiltersLocalEntityStore {}
}
