package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.DimenRes
import agents.AgentsRenderData

/**
 * A row of agent avatars, each overlapping the one before it.
 */
internal class AgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var config: Config? = null

    fun setConfig(config: Config) {
        this.config = config
    }

    @Suppress("UNUSED_PARAMETER")
    fun renderAgents(renderData: AgentsRenderData, showOnlineIndicator: Boolean, animate: Boolean) {
        removeAllViews()
        val mode = config as? Config.SimpleMode
        val size = mode?.let { resources.getDimensionPixelSize(it.avatarSize) } ?: LayoutParams.WRAP_CONTENT
        renderData.agents.forEachIndexed { index, agent ->
            val params = LayoutParams(size, size)
            if (index > 0 && mode != null) params.marginStart = -(size * mode.overlap).toInt()
            addView(AvatarView(context).apply { renderAvatarOrInitials(agent.initials, agent.image) }, params)
        }
    }

    sealed class Config {
        /** Avatars of one size ([avatarSize]), each overlapping the previous by [overlap] of it. */
        data class SimpleMode(@DimenRes val avatarSize: Int, val overlap: Float) : Config()
    }
}
