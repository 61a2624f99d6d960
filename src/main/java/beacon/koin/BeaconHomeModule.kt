/*
 * Koin factories for the home screen and for opening straight to a screen. Each request builds
 * fresh use cases and reducers, so no two requests share one.
 */
package beacon.koin

import app.common.ExternalLinkOpener
import articles.ArticleSuggestionsUseCase
import com.melvinia.beacon.internal.presentation.ui.home.HomeReducer
import com.melvinia.beacon.internal.presentation.ui.navigate.CustomNavigateReducer
import home.usecase.GetConfigUseCase
import home.usecase.HomeInitUseCase
import home.usecase.IdentifyCustomerUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import search.usecase.SearchArticlesUseCase
import usecase.CustomNavigateUseCase

/**
 * The home screen and opening straight to a screen: their use cases and reducers.
 */
internal val beaconHomeModule = module {
    // A factory here, so each request gets its own ExternalLinkOpener, unlike articleModule's
    // single.
    factory { ExternalLinkOpener(androidContext(), get()) }
    factory { GetConfigUseCase(get()) }
    factory { IdentifyCustomerUseCase(get(), get()) }
    factory { ArticleSuggestionsUseCase(get()) }
    factory { SearchArticlesUseCase(get()) }
    // HomeInitUseCase and HomeReducer each take six dependencies resolved by type, so every type
    // they ask for must be declared in a loaded module.
    factory { HomeInitUseCase(get(), get(), get(), get(), get(), get()) }
    factory { HomeReducer(get(), get(), get(), get(), get(), get()) }
    factory { CustomNavigateUseCase(get(), get()) }
    factory { CustomNavigateReducer(get()) }
}
