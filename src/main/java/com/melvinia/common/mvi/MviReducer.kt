/*
 * Base MVI reducer that holds the view state in a state flow, exposes it and one-off effects as
 * LiveData, and saves and restores the state through a Bundle store. attachScope must run before
 * any call that uses the default viewModelScope, since that property is lateinit and throws when
 * read unset. The state flow, its LiveData and the store are all built on first use.
 */
package com.melvinia.common.mvi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.coroutine.ContextCoroutineScope
import app.coroutine.LatestValueFlow
import app.effect.Effect
import app.mvi.BundleViewStateStore
import app.mvi.MviCoroutineConfig
import app.mvi.MviViewState
import app.mvi.StateReducer
import app.mvi.ViewStateStore
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class MviReducer<A, S, E : Any> constructor(
    coroutineConfig: MviCoroutineConfig,
    viewStateStore: ViewStateStore<S>? = null
) : StateReducer<A, S, E>, DefaultLifecycleObserver where S : Parcelable {

    /**
     * Wraps the configured error handler so uncaught coroutine failures are reported together with
     * storeKey; stays null when none is configured.
     */
    private val exceptionHandler: CoroutineExceptionHandler? = coroutineConfig.coroutineExceptionHandler?.let { errorHandler ->
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                errorHandler.handleError(storeKey, context, exception)
            }
        }
    }

    lateinit var viewModelScope: CoroutineScope

    abstract val storeKey: String

    /**
     * Lazy so the abstract storeKey is first read after subclass construction; with no store
     * given, a BundleViewStateStore keyed by storeKey is used.
     */
    private val storeLazy: Lazy<ViewStateStore<S>> = lazy {
        viewStateStore ?: BundleViewStateStore(storeKey)
    }

    private val viewStateStore: ViewStateStore<S>
        get() = storeLazy.value

    var appCoroutineScope: ContextCoroutineScope = coroutineConfig.appCoroutineScope
        private set

    private val viewStateHolderLazy = lazy {
        MutableStateFlow(MviViewState(this@MviReducer.initialState))
    }
    private val viewStateHolder: MutableStateFlow<MviViewState<S>>
        get() = viewStateHolderLazy.value

    private val viewStateLiveDataLazy: Lazy<LiveData<MviViewState<S>>> = lazy {
        viewStateHolder.asLiveData()
    }

    private val viewStateLiveData: LiveData<MviViewState<S>>
        get() = viewStateLiveDataLazy.value

    private val eventChannel: LatestValueFlow<E> = LatestValueFlow()

    /**
     * The flow of eventChannel yields Effect wrappers, which are exposed here as LiveData.
     */
    val effects: LiveData<Effect<E>> = eventChannel.flow().asLiveData()

    fun <T> runAsync(
        coroutineScope: CoroutineScope = viewModelScope,
        block: suspend () -> T
    ) {
        coroutineScope.launch { block() }
    }

    fun attachScope(scope: CoroutineScope) {
        // With a handler, launches on viewModelScope report failures through it; otherwise the
        // given scope is used unchanged.
        viewModelScope = exceptionHandler?.let { handler ->
            scope + handler
        } ?: scope
    }

    /**
     * Pushes [viewEvent] to the effect channel on [coroutineScope], or on [viewModelScope] when it is null.
     */
    override fun pushEvent(
        viewEvent: E,
        coroutineScope: CoroutineScope?
    ) {
        (coroutineScope ?: viewModelScope).launch {
            eventChannel.emit(viewEvent)
        }
    }

    override fun S.postState(updateUi: Boolean) {
        // Replaces the whole MviViewState, pairing the new state with its updateUi flag.
        viewStateHolder.update {
            MviViewState(this, updateUi)
        }
    }

    /**
     * A state flow's replay cache holds only its current value, so last() is the latest posted
     * state.
     */
    override val currentState: S get() = viewStateHolder.replayCache.last().viewState

    override fun setState(viewState: S, updateUi: Boolean) = viewState.postState(updateUi)

    open val viewState: LiveData<MviViewState<S>> get() = viewStateLiveData

    /**
     * The state written to the Bundle by saveState.
     */
    open fun getStateToSave(): S = currentState

    /**
     * Receives a state restored from a Bundle; by default it is posted as it is.
     */
    open fun render(viewState: S) = postState(viewState)

    internal fun saveState(bundle: Bundle) {
        // Subclasses can override getStateToSave to persist a state other than currentState.
        viewStateStore.saveViewState(bundle, getStateToSave())
    }

    internal fun restoreState(bundle: Bundle) {
        // Nothing is rendered when the store returns null.
        viewStateStore.restoreViewState(bundle)?.let(::render)
    }
}
