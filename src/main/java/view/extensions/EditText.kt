package view.extensions

import android.app.Activity
import android.content.res.ColorStateList
import android.text.Editable
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import app.common.BeaconColors

internal fun EditText.addAfterTextChangedListener(listener: (Editable?) -> Unit) {
    doAfterTextChanged(listener)
}

internal fun EditText.requestTextFocus() {
    requestFocus()
    showKeyboard()
}

internal fun EditText.clearTextFocus() {
    clearFocus()
    hideKeyboard()
}

internal fun EditText.moveCursorToEnd() {
    setSelection(text.length)
}

/**
 * The button takes the primary colour as background and the text colour for its label.
 */
internal fun Button.applyTint(colors: BeaconColors) {
    backgroundTintList = ColorStateList.valueOf(colors.primaryColor)
    setTextColor(colors.textColor)
}

internal fun TextView.applyTextTint(colors: BeaconColors) {
    setTextColor(colors.textColor)
}

internal fun Activity.isFinishingCompat(): Boolean = isFinishing || isDestroyed

internal fun Activity.isActivityAlive(): Boolean = !isFinishingCompat()

/**
 * Makes a `when` used as a statement exhaustive.
 */
internal val <T> T.exhaustive: T
    get() = this
