/*
 * Defines the closed set of actions the beacon screen can send: reset, paged search, beacon
 * requests, dismissal, opening articles or links, tab changes and closing articles. Because the
 * class is sealed, a when over it can omit an else branch.
 */
package app.error

import app.mvi2.ViewAction
import home.HomeTab

sealed class BeaconAction : ViewAction {

    /**
     * Reset and Dismissed are singleton objects with no data, so every use is the same instance.
     */
    object Reset : BeaconAction()
    data class DoSearch(val query: String, val page: Int) : BeaconAction()
    /**
     * Both fields have defaults, so GetBeaconWithOverride() can be sent with no arguments.
     */
    data class GetBeaconWithOverride(
        val signature: String = "",
        val askTabSelectedOverride: Boolean = false
    ) : BeaconAction()

    object Dismissed : BeaconAction()
    data class OpenArticle(val url: String) : BeaconAction()
    data class OpenArticleLink(val url: String) : BeaconAction()
    data class OpenToSearch(val signature: String, val searchTerm: String) : BeaconAction()
    data class TabChange(val homeTab: HomeTab) : BeaconAction()
    data class ArticlesClosed(val destinationHomeTab: HomeTab?) : BeaconAction()
}
