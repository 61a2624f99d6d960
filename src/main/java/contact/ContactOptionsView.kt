package contact

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.common.LabelResolver
import beacon.koin.BeaconKoinComponent
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

/**
 * The "what next?" sheet after a negative article rating: keep searching or talk to us.
 */
internal class ContactOptionsView(context: Context) : LinearLayout(context), BeaconKoinComponent {

    private val stringResolver: LabelResolver by inject()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.hs_beacon_view_contact_options, this)
        findViewById<TextView>(R.id.contactOptionsTitle).text = stringResolver.escalationWhatNext()
        findViewById<TextView>(R.id.contactOptionsSearchTitle).text = stringResolver.escalationSearchTitle()
        findViewById<TextView>(R.id.contactOptionsSearchText).text = stringResolver.escalationSearchText()
        findViewById<TextView>(R.id.contactOptionsTalkTitle).text = stringResolver.escalationTalkTitle()
        findViewById<TextView>(R.id.contactOptionsTalkText).text = stringResolver.escalationTalkText()
    }

    /**
     * Shows the options in a bottom sheet; choosing one closes the sheet, and so does dismissing
     * it, which calls onDismiss.
     */
    fun show(onSearch: (View) -> Unit, onTalk: (View) -> Unit, onDismiss: () -> Unit) {
        val dialog = BottomSheetDialog(context)
        findViewById<View>(R.id.contactOptionsSearch).setOnClickListener {
            dialog.dismiss()
            onSearch(it)
        }
        findViewById<View>(R.id.contactOptionsTalk).setOnClickListener {
            dialog.dismiss()
            onTalk(it)
        }
        dialog.setOnDismissListener { onDismiss() }
        dialog.setContentView(this)
        dialog.show()
    }
}
