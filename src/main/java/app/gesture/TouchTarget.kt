package app.gesture

import android.view.View

/**
 * The view that receives a touch, as a [ChildViewFinder] finds it.
 */
class TouchTarget(val view: View)
