package com.melvinia.beacon.internal.domain.model

/** A push notification the SDK shows: a conversation reply or a chat event. */
interface BeaconNotification
