/*
 * Resolves the beacon for a screen selector, then hands off to the home screen. On a fresh start
 * it dispatches GetBeacon with the signature and selector from the intent. A Ready event opens the
 * chosen screen and finishes this one. NotFound, Unavailable, failures and error states only put a
 * message in the single padded TextView. ViewModelProvider keeps the view model, so a recreated
 * activity reuses it and does not dispatch again.
 */
package com.melvinia.beacon.internal.presentation.ui.navigate

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.BaseBeaconActivity
import app.error.BeaconCommand
import app.mvi2.BaseViewModel
import app.mvi2.ReducerViewModel
import app.mvi2.ViewEvent
import app.mvi2.ViewState
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import event.ScreenState

/**
 * Opens the screen a [BeaconScreenSelector] names once CustomNavigateReducer has found it, and
 * finishes; shows why when it can't be opened.
 */
internal class CustomNavigateActivity : BaseBeaconActivity() {

    override val viewModel: BaseViewModel by lazy {
        // The factory builds the reducer-backed view model only when the provider holds none for
        // this activity.
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ReducerViewModel(getKoin().get<CustomNavigateReducer>()) as T
        })[ReducerViewModel::class.java]
    }

    /**
     * The padding is in pixels.
     */
    private val message by lazy { TextView(this).apply { setPadding(48, 48, 48, 48) } }
    private val selector: BeaconScreenSelector
        get() = intent.getSerializableExtra(EXTRA_SELECTOR) as BeaconScreenSelector
    /**
     * Empty when the intent carries no signature.
     */
    private val signature: String get() = intent.getStringExtra(HomeActivity.EXTRA_SIGNATURE).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        BeaconKoinModules.start(this)
        super.onCreate(savedInstanceState)
        setContentView(message)
        // Skipped when restoring, since the retained view model has already received the request.
        if (savedInstanceState == null) viewModel.dispatch(BeaconCommand.GetBeacon(signature, selector))
    }

    override fun setupContent() = Unit

    override fun onEvent(event: ViewEvent) {
        when (event) {
            ViewEvent.Ready -> {
                startActivity(screenIntent(selector))
                // Finishing removes this screen from the back stack, so Back from the opened
                // screen skips it.
                finish()
            }
            ViewEvent.NotFound -> message.text = stringResolver.articleNotFound()
            ViewEvent.Unavailable -> message.text = stringResolver.errorConfig()
            is ViewEvent.Failure -> message.text = stringResolver.errorMessageForException(event.cause)
        }
    }

    override fun onState(state: ViewState) {
        when (state) {
            is ScreenState.Dismissed -> finish()
            is ViewState.ErrorState -> message.text = stringResolver.errorMessageForException(state.exception)
        }
    }

    /**
     * Articles open by the selector's argument. Every other screen opens home with the signature,
     * with ask-first set only for ASK and a search term only for SEARCH, where a null argument
     * becomes an empty term.
     */
    private fun screenIntent(selector: BeaconScreenSelector): Intent = when (selector.screen) {
        BeaconScreenSelector.ARTICLE -> HomeActivity.articleIntent(this, selector.argument, "")
        else -> Intent(this, HomeActivity::class.java)
            .putExtra(HomeActivity.EXTRA_SIGNATURE, signature)
            .putExtra(HomeActivity.EXTRA_ASK_FIRST, selector.screen == BeaconScreenSelector.ASK)
            .apply { if (selector.screen == BeaconScreenSelector.SEARCH) putExtra(HomeActivity.EXTRA_SEARCH_TERM, selector.argument.orEmpty()) }
    }

    companion object {
        const val EXTRA_SELECTOR = "beacon.screen_selector"
    }
}
