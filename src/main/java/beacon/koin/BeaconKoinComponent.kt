package beacon.koin

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * A component that resolves from the SDK's own Koin, see [BeaconKoinModules].
 */
interface BeaconKoinComponent : KoinComponent {
    override fun getKoin(): Koin = BeaconKoinModules.koin
}
