package image.util

import android.view.View
import java.util.UUID
import java.util.WeakHashMap

/**
 * One request manager per view: [ViewRequestManager.id] names the view's current request, and
 * clear drops it, so a disposable of that request reads as disposed.
 */
internal object RequestManagers {

    private val managers = WeakHashMap<View, ViewRequestManager>()

    fun get(view: View): ViewRequestManager = synchronized(managers) {
        managers.getOrPut(view) { ViewRequestManager() }
    }

    class ViewRequestManager {
        var id: UUID = UUID.randomUUID()
            private set

        fun clear() {
            id = UUID.randomUUID()
        }
    }
}
