/*
 * Cancels a request by clearing the request manager of the target's view, but only while that
 * manager still carries this request's id.
 */
package image.request

import java.util.UUID
import image.target.Target
import image.util.RequestManagers

internal class RequestDisposable(private val requestId: UUID, private val target: Target<*>) : Disposable {
    val isDisposed: Boolean get() = getCurrentRequestManager().id != requestId
    override fun dispose() {
        if (isDisposed) return
        getCurrentRequestManager().clear()
    }

    private fun getCurrentRequestManager() = RequestManagers.get(target.view)
}
