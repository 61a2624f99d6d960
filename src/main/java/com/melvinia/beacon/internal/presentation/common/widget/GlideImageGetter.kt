/*
 * Supplies the drawables Html asks for on img tags: getDrawable returns an empty holder at once,
 * Glide fills that holder later, and the text is then set again so the TextView lays it out at the
 * loaded picture's size.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads the images of HTML text with Glide; each one is drawn once loaded, scaled to the text's
 * width at most.
 */
internal class GlideImageGetter(private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String): Drawable {
        val holder = DrawableHolder()
        Glide.with(textView.context).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight
                // Scales down only when the picture is wider than the room; e.g. 300 px of room
                // and a 600 px picture gives 0.5, while a width of zero or less keeps 1.
                val scale = if (maxWidth in 1 until resource.intrinsicWidth) {
                    maxWidth.toFloat() / resource.intrinsicWidth
                } else 1f
                val width = (resource.intrinsicWidth * scale).toInt()
                val height = (resource.intrinsicHeight * scale).toInt()
                resource.setBounds(0, 0, width, height)
                holder.drawable = resource
                holder.setBounds(0, 0, width, height)
                // Setting the same text again makes the TextView re-measure with the holder's new
                // bounds.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                holder.drawable = null
            }
        })
        return holder
    }

    /**
     * Html keeps this holder, so the loaded drawable is placed inside it and drawn through it.
     */
    private class DrawableHolder : android.graphics.drawable.ColorDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }
}
