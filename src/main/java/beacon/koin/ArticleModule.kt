/*
 * Koin bindings for the article screen.
 */
package beacon.koin

import app.common.ExternalLinkOpener
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer
import openlink.OpenLinkUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import usecase.GetArticleDetailsUseCase
import usecase.RateArticleUseCase

/**
 * The article screen: its reducer, use cases and the one outside-link opener.
 */
internal val articleModule = module {
    // A single, so this module's ExternalLinkOpener is created once and reused, while each factory
    // below builds a new object per request.
    single { ExternalLinkOpener(androidContext(), get()) }
    factory { OpenLinkUseCase() }
    factory { GetArticleDetailsUseCase(get()) }
    factory { RateArticleUseCase(get()) }
    // Its five dependencies are resolved by type from the Koin graph.
    factory { ArticleReducer(get(), get(), get(), get(), get()) }
}
