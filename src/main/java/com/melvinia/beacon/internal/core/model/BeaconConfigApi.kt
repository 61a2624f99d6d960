package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.FocusMode

data class BeaconConfigApi(
    val id: String = "",
    val name: String = "",
    val display: DisplayConfigApi = DisplayConfigApi(),
    val docsEnabled: Boolean = false,
    val messagingEnabled: Boolean = false,
    val messaging: MessagingConfigApi = MessagingConfigApi(),
    val labels: LabelsConfigApi = LabelsConfigApi()
) {
    /** A config with no id is the empty one a datastore holds before any fetch. */
    fun isValid(): Boolean = id.isNotBlank()
}

data class DisplayConfigApi(
    val style: String? = null,
    val text: String? = null,
    val textAlign: String? = null,
    val iconImage: String? = null,
    val color: String = "",
    val position: String? = null,
    val zIndex: Int? = null,
    val showPoweredBy: Boolean = false,
    val focusMode: FocusMode = FocusMode.NEUTRAL
)

data class MessagingConfigApi(
    val expectedResponseTime: String? = null,
    val authType: BeaconAuthType = BeaconAuthType.basic,
    val chatEnabled: Boolean = false,
    val contactForm: ContactFormConfigApi = ContactFormConfigApi(),
    val chat: ChatConfigApi = ChatConfigApi()
)

data class ChatConfigApi(
    val requireEmail: Boolean = false
)

data class ContactFormConfigApi(
    val showName: Boolean = false,
    val showSubject: Boolean = false,
    val allowAttachments: Boolean = false,
    val customFieldsEnabled: Boolean = false
)

@Suppress("EnumEntryName")
enum class BeaconAuthType {
    basic,
    secure
}

data class CustomFieldValue(
    val id: Int,
    val value: String
)

data class RegisterPushTokenRequestBodyApi(val token: String)

data class SubscribePushRequestBodyApi(val deviceId: String)
