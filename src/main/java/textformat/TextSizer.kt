/*
 * Sets a TextView's size in sp, so the user's font scale applies to it.
 */
package textformat

import android.util.TypedValue
import android.widget.TextView

internal object TextSizer {
    fun setTextSize(textView: TextView, sizeSp: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
    }
}
