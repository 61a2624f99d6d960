package image.util

import android.view.View
import java.util.UUID
import java.util.WeakHashMap

/**
 * One [RequestManager] per view, kept while the view lives.
 */
object RequestManagers {
    private val managers = WeakHashMap<View, RequestManager>()

    @JvmStatic
    fun get(view: View): RequestManager = synchronized(managers) {
        managers.getOrPut(view) { RequestManager() }
    }
}

/**
 * Holds the id of the request bound to a view; clear unbinds it, so its result is not delivered.
 */
class RequestManager {
    @Volatile
    var id: UUID = UUID.randomUUID()
        private set

    fun clear() {
        id = UUID.randomUUID()
    }
}
