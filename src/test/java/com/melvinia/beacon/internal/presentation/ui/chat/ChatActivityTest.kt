package com.melvinia.beacon.internal.presentation.ui.chat

import android.widget.EditText
import api.remote.ApiClient
import api.remote.ApiSettings
import app.chat2.ChatViewState
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import examples.ScreenRunner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubserver.BeaconStubServer
import stubserver.RealtimeStubServer

/** The live chat screen as a customer uses it, against the stub API and realtime servers. */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val server = ScreenRunner.startServer(BeaconStubServer("beacon-1"))
    private val realtime = RealtimeStubServer().startAndWait().also {
        server.chat.realtime = it
        ApiSettings.realtimeKey = it.appKey
        ApiSettings.realtimeHost = "127.0.0.1"
        ApiSettings.realtimePort = it.boundPort
        ApiSettings.realtimeTls = false
    }
    private val koin = BeaconKoinModules.start(org.robolectric.RuntimeEnvironment.getApplication())
    private val datastore = koin.get<BeaconDatastore>().apply {
        setBeaconId("beacon-1")
        saveConfig(runBlocking { koin.get<ApiClient>().getBeaconConfig() })
    }
    private lateinit var controller: ActivityController<ChatActivity>
    private val activity get() = controller.get()

    @After
    fun stop() {
        koin.get<ChatEventSynchronizerService>().stop()
        realtime.stop()
        server.stop()
    }

    private fun launch() {
        controller = ScreenRunner.launch(ChatActivity::class.java, ChatActivity.intent(org.robolectric.RuntimeEnvironment.getApplication()))
    }

    private fun shows(text: String) = ScreenRunner.waitUntil { ScreenRunner.texts(activity).any { it.contains(text) } }

    private fun send(text: String) {
        activity.findViewById<EditText>(R.id.chatInputMessage).setText(text)
        activity.findViewById<android.view.View>(R.id.chatSendButton).performClick()
    }

    private fun chat() = server.chat.chats.values.single()

    @Test
    fun firstMessageStartsTheChatAndAnAgentJoinsAndWrites() {
        launch()
        send("My order is late")
        ScreenRunner.waitUntil { server.chat.chats.size == 1 }
        shows("My order is late")
        val chatId = chat()["id"].toString()
        ScreenRunner.waitUntil { realtime.subscribers((chat()["pusher"] as List<*>)[0].toString()) == 1 }

        server.chat.agentJoins(chatId)
        shows("Alma Fenn")
        server.chat.agentSays(chatId, "How can I help?")
        shows("How can I help?")
    }
}
