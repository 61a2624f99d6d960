package callbacks

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Receives the activity lifecycle events it lists in [events].
 */
internal interface LifecycleEventCallback {
    fun events(): Iterable<Lifecycle.Event>

    fun onLifecycleEvent(event: Lifecycle.Event, activity: Activity, savedInstanceState: Bundle?)
}
