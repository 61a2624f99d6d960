package lifecycle.adapter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import beacon.koin.BeaconKoinModules
import org.koin.core.component.getScopeId
import org.koin.core.component.getScopeName
import org.koin.core.scope.Scope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Implements ReadOnlyProperty with LifecycleOwner as the first type argument and Scope as the
 * second: the owner's Koin scope, made on first read and closed when the owner is destroyed.
 */
internal class LifecycleMapper<T : Any> : ReadOnlyProperty<LifecycleOwner, Scope> {
    private var scope: Scope? = null

    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): Scope =
        scope ?: BeaconKoinModules.koin.getOrCreateScope(thisRef.getScopeId(), thisRef.getScopeName(), thisRef)
            .also { created ->
                scope = created
                thisRef.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        created.close()
                        scope = null
                    }
                })
            }
}
