package app.chat.contract

import org.koin.core.scope.Scope

/**
 * Provides the Koin [Scope] used for chat-related components.
 */
internal interface ChatComponentProvider {

    /**
     * Implementations choose whether each read of this property returns the same scope.
     */
    val chatComponent: Scope
}
