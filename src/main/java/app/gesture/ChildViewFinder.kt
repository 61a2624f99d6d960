/*
 * Contract for finding touch targets and indexed children in view groups that a finder accepts.
 */
package app.gesture

import android.view.View
import android.view.ViewGroup

interface ChildViewFinder {
    fun canHandle(view: ViewGroup): Boolean

    fun findTouchTarget(view: View): TouchTarget

    fun getChild(
        parent: ViewGroup,
        index: Int,
    ): View?
}
