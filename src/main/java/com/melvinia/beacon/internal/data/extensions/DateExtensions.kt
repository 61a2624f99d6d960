package com.melvinia.beacon.internal.data.extensions

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Reads an ISO-8601 time with an offset, such as 2024-05-01T10:15:30Z.
 */
fun String.parseToOffsetDateTime(): OffsetDateTime = OffsetDateTime.parse(this)

fun OffsetDateTime.formatToApi(): String = format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

fun nowUTCFormattedToApi(): String = OffsetDateTime.now(ZoneOffset.UTC).formatToApi()
