package app.chat.user

import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/**
 * Users the server gives no id are stored under fixed local ids: the system author under one, a
 * customer not yet known to the server under the other.
 */
object UserIdMapper {
    const val SYSTEM_USER_ID = 0L
    const val PLACEHOLDER_CUSTOMER_ID = 1L

    fun toId(user: UserApi): Long =
        user.id ?: if (user.type == AuthorType.system) SYSTEM_USER_ID else PLACEHOLDER_CUSTOMER_ID

    /**
     * Null for the local-only users.
     */
    fun toIdOrNull(user: UserDB): Long? =
        user.id.takeIf { it != SYSTEM_USER_ID && it != PLACEHOLDER_CUSTOMER_ID }
}
