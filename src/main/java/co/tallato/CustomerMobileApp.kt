package co.tallato

import android.app.Application
import co.tallato.di.components.AppComponent
import co.tallato.di.components.DaggerAppComponent
import co.tallato.di.modules.AppModule
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.Conf
import com.facebook.FacebookSdk

/**
 * The app: starts the SDK, then builds the Dagger graph that every screen injects from.
 */
class CustomerMobileApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // The graph's modules use the SDK's session and configuration, so the SDK comes first.
        TallatoSDK.init(this)
        // Facebook login needs its SDK started (with the app id from the manifest).
        FacebookSdk.sdkInitialize(this)
        component = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    companion object {
        /** This companion under the other name a caller reaches it by (Java `instance.getComponent()`). */
        @JvmField val instance = this

        @get:JvmName("component")
        lateinit var component: AppComponent
            private set

        @get:JvmName("appComponent")
        val appComponent: AppComponent get() = component

        fun getComponent(): AppComponent = component

        fun getAppComponent(): AppComponent = component

        val conf: Conf? get() = TallatoSDK.SDKUtility.getConf()

        /** Whether the next sign-in or home screen shows the rating popup; each clears it after showing. */
        private var isRatingPopUPRequired = false

        fun getIsRatingPopUPRequired(): Boolean = isRatingPopUPRequired

        fun setRatingPopUpRequired(required: Boolean) {
            isRatingPopUPRequired = required
        }
    }
}
