package com.melvinia.beacon.internal.presentation.ui.chat

import android.os.Bundle
import android.os.Looper
import app.chat.ChatGraph
import app.chat.model.AuthorUi
import app.chat.usecase.RateChatUseCase
import app.coroutine.ContextCoroutineScope
import app.coroutine.DispatcherProvider
import app.mvi.MviCoroutineConfig
import app.mvi.MviViewModel
import chat.rating.ChatRatingAction
import chat.rating.ChatRatingEffect
import chat.rating.ChatRatingState
import chat.rating.RatingResult
import chat.rating.RatingStep
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStage
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderReducer
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingReducer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The chat screen's header and rating reducers through their view models, the rating against the
 * stub server.
 */
@RunWith(RobolectricTestRunner::class)
class ChatScreenReducersTest {

    private val graph = ChatGraph()
    private val config = MviCoroutineConfig(DispatcherProvider(), ContextCoroutineScope(SupervisorJob() + Dispatchers.Main), null)
    private val agent = AuthorUi(7L, AuthorType.agent, "Alma Fenn", "AF", null)

    @After
    fun stop() = graph.server.stop()

    private fun rating() = MviViewModel(ChatRatingReducer(config, RateChatUseCase(graph.api))).observed()

    /** As a bound view does, so the view model's state and effects follow its reducer's. */
    private fun <T : MviViewModel<*, *, *>> T.observed() = apply {
        viewState.observeForever { }
        effects.observeForever { }
    }

    private fun <S : android.os.Parcelable> MviViewModel<*, S, *>.state(): S {
        shadowOf(Looper.getMainLooper()).idle()
        return viewState.value!!.viewState
    }

    private fun <A : Any> MviViewModel<A, *, *>.send(vararg actions: A) = actions.forEach {
        dispatchAction(it)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agentJoiningShowsInTheHeaderWithTheirName() {
        val header = MviViewModel(ChatHeaderReducer(config, graph.labels)).observed()
        header.send(ChatHeaderAction.AgentsUpdated(listOf(BeaconAgent(1, "Alma Fenn", "AF"))))
        assertEquals(ChatHeaderEvent.AgentsAvailable, header.effects.value!!.peekContent())

        header.send(ChatHeaderAction.AgentAssigned(agent))
        assertEquals(ChatHeaderStage.AGENT_ASSIGNED, header.state().type)
        assertEquals("Alma Fenn", header.state().assignedAgentName)
        assertEquals(ChatHeaderEvent.AgentAssigned, header.effects.value!!.peekContent())
    }

    @Test
    fun ratingWithFeedbackIsSentToTheServer() {
        val chatId = graph.createChat().id
        val vm = rating()
        vm.send(ChatRatingAction.ShowAgent(agent), ChatRatingAction.NegativeRating, ChatRatingAction.SendRating(" Too slow "))
        assertEquals(RatingStep.RATING_SENT, vm.state().step)
        graph.await { graph.server.chat.chats[chatId]!!["rating"] != null }
        val sent = graph.server.chat.chats[chatId]!!["rating"] as Map<*, *>
        assertEquals("Too slow", sent["comments"])
    }

    @Test
    fun feedbackNearAndOverTheLimitShowsTheRemainingCount() {
        val vm = rating()
        vm.send(ChatRatingAction.PositiveRating, ChatRatingAction.FeedbackChanged("a".repeat(490)))
        assertTrue(vm.state().nearLimit)
        assertTrue(vm.state().withinLimit)
        assertEquals(10, vm.state().remainingCharacters)

        vm.send(ChatRatingAction.FeedbackChanged("a".repeat(520)))
        assertFalse(vm.state().withinLimit)
        assertEquals(-20, vm.state().remainingCharacters)
    }

    @Test
    fun skippingEndsWithoutRating() {
        val chatId = graph.createChat().id
        val vm = rating()
        vm.send(ChatRatingAction.ShowAgent(agent), ChatRatingAction.SkipRating, ChatRatingAction.CloseRating)
        assertEquals(ChatRatingEffect.ShowResult(RatingResult.Skipped), vm.effects.value!!.peekContent())
        assertNull(graph.server.chat.chats[chatId]!!["rating"])
    }

    @Test
    fun ratingStateSurvivesSaveAndRestore() {
        val vm = rating()
        vm.send(ChatRatingAction.ShowAgent(agent), ChatRatingAction.NeutralRating)
        val bundle = Bundle().also(vm::saveState)

        val restored = rating()
        restored.restoreState(bundle)
        assertEquals(ChatRatingState(RatingStep.ADDING_FEEDBACK_COLLAPSED, agent, ChatRatingState.RatingValue.NEUTRAL), restored.state())
    }
}
