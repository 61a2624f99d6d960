package lifecycle.adapter

import androidx.lifecycle.LifecycleOwner
import org.koin.core.scope.Scope
import kotlin.properties.ReadOnlyProperty

/**
 * Has the same ReadOnlyProperty<LifecycleOwner, Scope> supertype as LifecycleMapper but takes no
 * type parameter.
 */
internal class LifecycleResultMapper : ReadOnlyProperty<LifecycleOwner, Scope> by LifecycleMapper<Any>()
