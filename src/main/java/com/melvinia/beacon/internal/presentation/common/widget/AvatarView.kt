/*
 * Draws one avatar as a picture laid over initials; renderAvatarOrInitials sets both, and
 * AgentsView builds one of these for each agent.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * A round avatar: the picture at [image] when there is one, else the initials.
 */
internal class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val initialsView = TextView(context).apply { gravity = Gravity.CENTER }
    private val imageView = ImageView(context)

    init {
        // The image view is added last, so it is drawn over the initials and hides them once a
        // picture loads.
        addView(initialsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun renderAvatarOrInitials(initials: String, image: String?) {
        initialsView.text = initials
        // With no image the drawable is cleared, so a reused view doesn't keep showing a previous
        // agent's picture over the initials.
        if (image.isNullOrBlank()) {
            imageView.setImageDrawable(null)
        } else {
            Glide.with(this).load(image).circleCrop().into(imageView)
        }
    }
}
