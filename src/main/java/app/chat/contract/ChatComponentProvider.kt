package app.chat.contract

import di.koin.scope.KoinScope

/**
 * Provides the [KoinScope] used for chat-related components.
 */
internal interface ChatComponentProvider {

    /**
     * Implementations choose whether each read of this property returns the same scope.
     */
    val chatComponent: KoinScope
}
