/*
 * Immutable ViewState for articles; defaults give a non-docs-only empty list.
 */
package app.error

import app.mvi2.ViewState
import my.ArticleDetailState

internal data class ArticleViewState(
    val isDocsOnly: Boolean = false,
    val articles: List<ArticleDetailState> = emptyList()
) : ViewState
