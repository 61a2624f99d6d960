/*
 * Routes Android activity lifecycle callbacks to LifecycleEventCallback objects keyed by
 * Lifecycle.Event. addCallback files each callback under every event it reports, and every
 * activity callback then goes through dispatchEvent to reach those listeners.
 * dispatchInitialEvents lets an activity that is already running replay the events it passed
 * before registration. Activity starts also go to the shared Tracker when the config enables
 * activity tracking.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import callbacks.LifecycleEventCallback

/**
 * Handles the lifecycle of the activity and fires events to the registered callbacks
 */
internal class ActivityLifecycleDispatcher(private val config: TrackingConfig) :
    Application.ActivityLifecycleCallbacks {
    // So we can guarantee that this value is initialized at most once
    private val tracker: Lazy<Tracker> = lazy { Tracker.getInstance() }
    /**
     * A callback is stored once per event it lists, so registering the same callback twice makes
     * it fire twice.
     */
    private val callbacksByEvent = mutableMapOf<Lifecycle.Event, MutableList<LifecycleEventCallback>>()

    private fun dispatchEvent(
        event: Lifecycle.Event,
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        val callbacks =
            listOf(
                callbacksByEvent.getOrElse(event, { listOf() }),
                callbacksByEvent.getOrElse(Lifecycle.Event.ON_ANY, { listOf() })
            )
        // Listeners for the specific event run before ON_ANY listeners, so a callback registered
        // for both is invoked twice.
        callbacks.flatten().forEach { it.onLifecycleEvent(event, activity, savedInstanceState) }
    }

    /**
     * Replays the lifecycle events the activity has already passed through, based on its current state.
     */
    fun dispatchInitialEvents(activity: Activity) {
        // Only LifecycleOwner activities expose a current state to replay from, so other
        // activities receive no events.
        if (activity !is LifecycleOwner) return

        val activeState = activity.lifecycle.currentState
        val initialEvents = mutableListOf<Lifecycle.Event>()

        // For example, a RESUMED activity replays ON_CREATE, ON_START and ON_RESUME in order,
        // while a DESTROYED or INITIALIZED one replays nothing.
        if (activeState.isAtLeast(Lifecycle.State.RESUMED)) {
            initialEvents.add(Lifecycle.Event.ON_CREATE)
            initialEvents.add(Lifecycle.Event.ON_START)
            initialEvents.add(Lifecycle.Event.ON_RESUME)
        } else if (activeState.isAtLeast(Lifecycle.State.STARTED)) {
            initialEvents.add(Lifecycle.Event.ON_CREATE)
            initialEvents.add(Lifecycle.Event.ON_START)
        } else if (activeState.isAtLeast(Lifecycle.State.CREATED)) {
            initialEvents.add(Lifecycle.Event.ON_CREATE)
        }

        // The intent extras are passed to each replayed event in place of a saved instance state
        // bundle.
        val savedInstanceState = activity.getIntent()?.getExtras()
        initialEvents.forEach { event ->
            dispatchEvent(event, activity, savedInstanceState)
        }
    }

    fun addCallback(callback: LifecycleEventCallback) {
        callback.events().forEach {
            val callbacks =
                callbacksByEvent.getOrPut(it, { mutableListOf() })
            callbacks.add(callback)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        dispatchEvent(Lifecycle.Event.ON_CREATE, activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_DESTROY, activity, null)
    }

    override fun onActivityPaused(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_PAUSE, activity, null)
    }

    override fun onActivityResumed(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_RESUME, activity, null)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_START, activity, null)
        // The Tracker is only fetched on the first tracked start, not when this dispatcher is
        // constructed.
        if (config.isActivityTrackingEnabled()) {
            tracker.value.trackActivity(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_STOP, activity, null)
    }
}
