package com.melvinia.beacon.internal.core.model

import java.io.Serializable

/**
 * The screen the host asks Beacon to open straight away, by name ([ASK], [ANSWERS], [SEARCH],
 * [ARTICLE]), with its argument: the search term or the article id.
 */
data class BeaconScreenSelector(val screen: String, val argument: String? = null) : Serializable {

    companion object {
        const val ASK = "ask"
        const val ANSWERS = "answers"
        const val SEARCH = "search"
        const val ARTICLE = "article"
    }
}
