package lifecycle.adapter

import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import org.koin.core.scope.Scope

/**
 * Has the same ReadOnlyProperty<LifecycleOwner, Scope> supertype as LifecycleScopeDelegate but takes no type parameter.
 */
internal class LifecycleScopeProperty : ReadOnlyProperty<LifecycleOwner, Scope> by LifecycleScopeDelegate<Any>()
