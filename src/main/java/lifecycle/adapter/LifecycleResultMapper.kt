package lifecycle.adapter

import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import org.koin.core.scope.Scope

/**
 * Has the same ReadOnlyProperty<LifecycleOwner, Scope> supertype as LifecycleMapper but takes no type parameter.
 */
internal class LifecycleResultMapper : ReadOnlyProperty<LifecycleOwner, Scope> by LifecycleMapper<Any>()
