package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hide the keyboard from this [android.view.View] that requested the keyboard in the window.
 */
fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Needs this view's window token, so call it while the view is attached.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}
