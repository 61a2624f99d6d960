package com.melvinia.beacon.internal.domain.model

import com.melvinia.beacon.internal.core.model.ArticleApi

/** An article in a list; a link suggestion has no id. */
data class ArticleUI(val id: String?, val title: String, val url: String, val preview: String?) {

    companion object {
        fun fromApi(article: ArticleApi): ArticleUI = when (article) {
            is ArticleApi.ArticleDocPreview -> ArticleUI(article.id, article.name, article.url, article.preview)
            is ArticleApi.ArticleLink -> ArticleUI(null, article.text, article.url, null)
        }
    }
}
