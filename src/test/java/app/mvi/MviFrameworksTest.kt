/*
 * Exercises two MVI layers on Robolectric's main looper. The first is a counter reducer behind
 * MviViewModel and MviView, where a dispatched action, the rendered state, a one-off event and a
 * Bundle save and restore are checked. The second is a beacon view-state reducer behind
 * ReducerViewModel, whose LiveData state and effect streams are observed forever. The counter
 * reducer's scope runs on Dispatchers.Main, so its test drains the looper with idle() before
 * reading what was rendered.
 */
package app.mvi

import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.coroutine.ContextCoroutineScope
import app.coroutine.DispatcherProvider
import app.effect.EffectObserver
import app.error.ReducerExceptionHandler
import app.mvi2.ViewAction
import app.mvi2.ReducerViewModel
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import com.melvinia.common.mvi.MviReducer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MviFrameworksTest {

    /**
     * Parcelable so the state can be written into, and read back from, the Bundle used by
     * saveState and restoreState below.
     */
    @Parcelize
    data class Counter(val count: Int) : Parcelable

    /**
     * Adds each action to the count and emits one text event per action; for example, action 2
     * from Counter(0) gives Counter(2) and the event "added 2".
     */
    class CounterReducer : MviReducer<Int, Counter, String>(
        MviCoroutineConfig(DispatcherProvider(), ContextCoroutineScope(Dispatchers.Main), ReducerExceptionHandler())
    ) {
        override val storeKey = "CounterReducer"
        override val initialState = Counter(0)

        override fun reduce(action: Int, previousState: Counter) {
            setState(previousState.copy(count = previousState.count + action))
            pushEvent("added $action")
        }
    }

    /**
     * Records every rendered count and every received event so the tests can assert on them; its
     * containerView is a bare View built on the test application.
     */
    class CounterView(override val viewModel: MviViewModel<Int, Counter, String>) : MviView<Int, Counter, String> {
        override val containerView = View(RuntimeEnvironment.getApplication())
        val rendered = mutableListOf<Int>()
        val effects = mutableListOf<String>()
        override fun render(state: Counter) { rendered += state.count }
        override fun reactTo(event: String) { effects += event }
    }

    /**
     * Already RESUMED, so anything bound to this owner is active from the moment it is bound.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mviViewModelCarriesActionToReducerAndStateToRender() {
        val view = CounterView(MviViewModel(CounterReducer()))
        view.bind(owner)
        view.viewModel.dispatchAction(2)
        idle()
        // Only the last render is compared, so earlier renders such as the initial Counter(0) do
        // not affect the assertion.
        assertEquals(2, view.rendered.last())
        assertEquals(listOf("added 2"), view.effects)

        val bundle = Bundle()
        view.viewModel.saveState(bundle)
        // A fresh view model starts from Counter(0), so only restoreState with the saved bundle
        // can bring the count back to 2.
        val restored = CounterView(MviViewModel(CounterReducer()))
        restored.bind(owner)
        restored.viewModel.restoreState(bundle)
        idle()
        assertEquals(2, restored.rendered.last())
    }

    class Show(val state: ViewState) : ViewAction

    /**
     * Sets whatever state the Show action carries and always sends GoBack; any other ViewAction
     * would fail the cast.
     */
    internal class ShowReducer : BaseBeaconViewStateReducer() {
        override fun reduce(action: ViewAction, previousState: ViewState) {
            setState((action as Show).state)
            sendViewEvent(ViewEvent.GoBack)
        }
    }

    @Test
    fun reducerViewModelPublishesStatesAndRethrowsCancellation() {
        val viewModel = ReducerViewModel(ShowReducer())
        val states = mutableListOf<ViewState>()
        val events = mutableListOf<ViewEvent>()
        // observeForever needs no lifecycle owner, so every published value lands in the lists.
        viewModel.state.observeForever { states += it }
        viewModel.effects.observeForever(EffectObserver { events += it })

        viewModel.dispatch(Show(ViewState.ContentState))
        idle()
        // The list begins with LoadingState, published before the dispatched ContentState arrives.
        assertEquals(listOf(ViewState.LoadingState, ViewState.ContentState), states)
        assertEquals(listOf<ViewEvent>(ViewEvent.GoBack), events)

        val error = ViewState.ErrorState(IOException("offline"))
        viewModel.dispatch(Show(error))
        // Read without idling the looper, so this error state must already be published when
        // dispatch returns.
        assertEquals(error, states.last())

        // Unlike the IOException case, an ErrorState wrapping a CancellationException is not just
        // published; dispatch rethrows it to the caller.
        assertThrows(CancellationException::class.java) {
            viewModel.dispatch(Show(ViewState.ErrorState(CancellationException("left"))))
        }
    }
}
