package lifecycle.adapter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.core.component.getScopeId
import org.koin.core.component.getScopeName
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Implements ReadOnlyProperty with LifecycleOwner as the first type argument and Scope as the second.
 */
internal class LifecycleScopeDelegate<T : Any> : ReadOnlyProperty<LifecycleOwner, Scope> {
    private var scope: Scope? = null

    // The owner's Koin scope, made on first read and closed when the owner is destroyed
    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): Scope =
        scope ?: GlobalContext.get().getOrCreateScope(thisRef.getScopeId(), thisRef.getScopeName()).also {
            scope = it
            thisRef.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    it.close()
                    scope = null
                }
            })
        }
}
