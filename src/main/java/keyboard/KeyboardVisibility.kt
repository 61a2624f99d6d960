package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Calls [listener] whenever the soft keyboard appears or goes, judged from the part of the window
 * left visible: more than a sixth of the content hidden counts as the keyboard.
 */
internal fun Activity.onKeyboardVisibilityChanged(listener: (Boolean) -> Unit) {
    val content = findViewById<View>(android.R.id.content)
    var visible = false
    content.viewTreeObserver.addOnGlobalLayoutListener {
        val frame = Rect().also { content.getWindowVisibleDisplayFrame(it) }
        val hidden = content.rootView.height - frame.bottom
        val nowVisible = hidden > content.rootView.height / 6
        if (nowVisible != visible) {
            visible = nowVisible
            listener(nowVisible)
        }
    }
}
