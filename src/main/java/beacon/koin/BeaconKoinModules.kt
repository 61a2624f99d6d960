package beacon.koin

import android.content.Context
import navigation.NavigationHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * The SDK's own Koin application, apart from any Koin the host app runs.
 */
object BeaconKoinModules {

    private val baseModule = module {
        single { NavigationHandler() }
    }

    private val modules = listOf(
        baseModule,
        beaconApiModule,
        pushModule,
        conversationsModule,
        articleModule,
        sendMessageModule,
        beaconHomeModule,
        chatModule,
        chatScreenModule,
    )

    @Volatile
    private var application: KoinApplication? = null

    val koin: Koin
        get() = checkNotNull(application) { "Beacon's Koin is not started" }.koin

    /**
     * Starts the SDK's Koin once; later calls keep the running one.
     */
    fun start(context: Context): Koin = synchronized(this) {
        application ?: koinApplication {
            androidContext(context.applicationContext)
            modules(modules)
        }.also { application = it }
    }.koin
}
