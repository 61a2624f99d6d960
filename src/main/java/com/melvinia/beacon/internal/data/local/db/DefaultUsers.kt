package com.melvinia.beacon.internal.data.local.db

import app.chat.user.UserIdMapper
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/**
 * Authors that exist only on the device: the customer before the chat gives them an id, and the
 * system author of line items and help bot messages.
 */
object DefaultUsers {
    val PLACEHOLDER_CUSTOMER_API = UserApi(null, AuthorType.customer, null, null, null)

    val PLACEHOLDER_CUSTOMER_DB = UserDB(UserIdMapper.PLACEHOLDER_CUSTOMER_ID, AuthorType.customer, null, null, null)

    val SYSTEM_AUTHOR_API = UserApi(null, AuthorType.system, null, null, null)
}
