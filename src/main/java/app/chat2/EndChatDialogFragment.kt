/*
 * A bottom-sheet dialog that asks whether to end the chat or only hide it. When attached, it
 * requires the host activity to implement EndChatDialogListener and throws ClassCastException
 * otherwise. Once the view exists, the labels are filled from the injected LabelResolver and the
 * two rows are wired up. Each tap reports the choice to the listener and then dismisses the sheet.
 * onStart opens the sheet fully expanded.
 */
package app.chat2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.LabelResolver
import beacon.koin.BeaconKoinComponent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

class EndChatDialogFragment : BottomSheetDialogFragment(), BeaconKoinComponent {

    companion object {
        fun create() = EndChatDialogFragment()
    }

    private val strings: LabelResolver by inject()

    private lateinit var endChatDialogListener: EndChatDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from the activity, not from a parent fragment, so hosting this
        // sheet inside a fragment alone is not enough.
        endChatDialogListener = activity as? EndChatDialogListener ?: throw ClassCastException(
            "$activity must implement EndChatDialogListener"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hs_beacon_view_bottom_end_chat_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The root view's parent is the sheet container. BottomSheetBehavior.from throws
        // IllegalArgumentException if that view's layout params carry no BottomSheetBehavior.
        val contentView = requireView().parent as View
        BottomSheetBehavior.from(contentView).state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateLabels()
        view.findViewById<RelativeLayout>(R.id.endChat).setOnClickListener(::onEndChatClicked)
        view.findViewById<RelativeLayout>(R.id.hideChat).setOnClickListener(::onHideChatClicked)
    }

    private fun onEndChatClicked(v: View) {
        // The listener is notified before dismiss, so the choice is reported even though the sheet
        // then closes.
        endChatDialogListener.onEndChatConfirmed()
        dismiss()
    }

    private fun onHideChatClicked(v: View) {
        endChatDialogListener.onHideChatConfirmed()
        dismiss()
    }

    private fun updateLabels() {
        // requireView throws until onCreateView has returned a view, which is why this runs from
        // onViewCreated.
        requireView().findViewById<TextView>(R.id.endChatDialogEndButtonLabel).text =
            strings.chatEndOptionEndChat()

        requireView().findViewById<TextView>(R.id.endChatDialogHideButtonLabel).text =
            strings.chatMinimize()

        requireView().findViewById<TextView>(R.id.endChatDialogHeader).text =
            strings.chatEndDialogHeader()
    }

    /**
     * Implemented by the host activity; exactly one of these methods is called per tap.
     */
    interface EndChatDialogListener {
        fun onEndChatConfirmed()
        fun onHideChatConfirmed()
    }
}
