/*
 * Base for Beacon screens: it supplies colors, labels and navigation from Koin, observes the view
 * model, and styles the toolbar. onCreate subscribes to the view model's state and effects,
 * passing non-null states to onState and effects to onEvent. Subclasses call configureActionBar,
 * configureNavigation or configureToolbar once their layout is set, because the toolbar and root
 * view are looked up lazily by id. The CLOSED_BEACON result closes each activity it reaches, so a
 * close in a child screen unwinds the whole chain.
 */
package app.common

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import com.melvinia.beacon.ui.R
import beacon.koin.BeaconKoinComponent
import view.extensions.tint
import view.extensions.tintMenuIcons
import app.mvi2.BaseViewModel
import app.mvi2.EmptyViewModel
import app.mvi2.ViewEventHandler
import navigation.NavigationHandler
import app.effect.EffectObserver

internal abstract class BaseBeaconActivity :
    AppCompatActivity(),
    ViewEventHandler,
    BeaconKoinComponent {
    protected val beaconColors: BeaconColors by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<BeaconColors>(BeaconColors::class, null, null)
    }

    protected val stringResolver: LabelResolver by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<LabelResolver>(LabelResolver::class, null, null)
    }

    protected val navigationHandler: NavigationHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<NavigationHandler>(NavigationHandler::class, null, null)
    }

    /**
     * Resolved on first access and then cached, so it must not be read before the content view
     * holding R.id.toolbar is set; a null here skips all toolbar styling.
     */
    val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }
    val rootView: View by lazy { findViewById<View>(R.id.beacon_root) }

    /**
     * Subclasses override this with their own view model; it is observed in onCreate, so the
     * override must be usable by then.
     */
    open val viewModel: BaseViewModel = EmptyViewModel()

    private fun observeViewModel() {
        // Null states are ignored and never reach onState.
        viewModel.state.observe(this, { state -> state?.let(::onState) })
        viewModel.effects.observe(this, EffectObserver { event -> onEvent(event) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    fun configureActionBar() {
        toolbar?.let {
            setSupportActionBar(it)
            applyNavigationIcon()
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun configureNavigation() {
        // Unlike configureActionBar, this path also applies toolbar colors and calls setupContent;
        // the support action bar is set first so the icon and up button apply to it.
        setupToolbar()
        applyNavigationIcon()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun configureToolbar() {
        setupToolbar()
    }

    private fun setupToolbar() {
        toolbar?.let {
            setSupportActionBar(it)
        }

        applyToolbarColors()
        setupContent()
    }

    abstract fun setupContent()

    open fun applyToolbarColors() {
        toolbar?.setTitleTextColor(beaconColors.textColor)
        toolbar?.setBackgroundColor(beaconColors.primaryColor)
        window.statusBarColor = beaconColors.statusBarColor
    }

    private fun applyNavigationIcon() {
        val upArrow = AppCompatResources.getDrawable(this, R.drawable.hs_beacon_ic_back)
        upArrow?.let {
            it.tint(beaconColors.textColor)
            toolbar?.navigationIcon = it
            supportActionBar?.setHomeAsUpIndicator(it)
        }
    }

    fun hideActionBar() {
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.tintMenuIcons(beaconColors.textColor)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow goes to navigateUp, and the close item's result comes
            // straight from the navigation handler.
            android.R.id.home -> return navigateUp()
            R.id.menu_close -> return navigationHandler.close(this)
        }

        return super.onOptionsItemSelected(item)
    }

    open fun navigateUp(): Boolean {
        // Requires a parent activity declared for this activity; without one, pressing up throws.
        val upIntent = NavUtils.getParentActivityIntent(this) ?: throw IllegalStateException(
            "No Parent Activity Intent defined for this activity $javaClass"
        )

        upIntent
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .also { startActivity(it) }

        finish()
        return true
    }

    fun closeWithResult() {
        // Tells the calling activity to close as well; see onActivityResult.
        setResult(CLOSED_BEACON)
        finish()
    }

    @Suppress("DEPRECATION")
    fun finishWithoutAnimation() {
        // Zero for both animations means the screen closes with no transition.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes the close result on to this activity's own caller and then finishes, so the close
        // travels down the stack.
        if (resultCode == CLOSED_BEACON) {
            setResult(CLOSED_BEACON)
            finish()
        }
    }

    companion object {
        private const val CLOSED_BEACON = 2001
    }
}
