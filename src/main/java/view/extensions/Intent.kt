/*
 * Helpers that read text from an intent: a notification's remote-input reply, or a string extra
 * defaulting to empty.
 */
package view.extensions

import android.content.Intent
import androidx.core.app.RemoteInput

internal fun Intent.getRemoteInputCharSequence(extraKey: String): CharSequence? =
    RemoteInput.getResultsFromIntent(this)?.getCharSequence(extraKey)

internal fun Intent.getStringExtraOrEmpty(extraKey: String): String = getStringExtra(extraKey) ?: ""
