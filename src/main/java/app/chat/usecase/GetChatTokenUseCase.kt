/*
 * Gets a chat token from the API. Identified users get a named token, using an empty name when
 * none is saved, and all other users get an anonymous one.
 */
package app.chat.usecase

import api.remote.ApiClient
import datastore.BeaconDatastore

class GetChatTokenUseCase(
    private val beaconApiClient: ApiClient,
    private val beaconDatastore: BeaconDatastore
) {
    suspend fun getChatToken(): String {
        return if (beaconDatastore.isIdentified()) {
            val userName = beaconDatastore.getName() ?: ""
            beaconApiClient.getChatToken(userName)
        } else {
            beaconApiClient.getAnonymousChatToken()
        }
    }
}
