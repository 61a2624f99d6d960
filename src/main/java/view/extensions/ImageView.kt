/*
 * Extension helpers that put images into an ImageView: a resource drawable with a tint, an
 * animated vector that can loop, or a remote URL loaded through Glide. playAnimatedVector and
 * stopAnimatedVector are a pair: the first sets the drawable and may register a loop callback, and
 * the second finds that same drawable on the view to stop it.
 */
package view.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.melvinia.beacon.ui.R
import resources.ResourceLoader

internal fun ImageView.setTintedDrawable(@DrawableRes drawableRes: Int, @ColorInt tint: Int) {
    // If the resource cannot be loaded, the view keeps whatever image it already had.
    val drawable = ResourceLoader.getDrawable(context, drawableRes)
    drawable?.let {
        DrawableTint.tint(it, tint)
        setImageDrawable(it)
    }
}

internal fun ImageView.playAnimatedVector(
    avdResId: Int,
    loopAnimation: Boolean
) {
    // create can return null; then the view's image is cleared and nothing starts, because both
    // later calls handle null.
    val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(context, avdResId)
    if (loopAnimation && animatedVectorDrawable != null) {
        animatedVectorDrawable.registerAnimationCallback(object :
            Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                // Restart on the next frame to loop the animation
                post { animatedVectorDrawable.start() }
            }
        })
    }
    setImageDrawable(animatedVectorDrawable)
    animatedVectorDrawable?.start()
}

internal fun ImageView.loadImageUrl(
    imageUrl: String,
    target: Target<Drawable>
) {
    // The loaded image goes to the caller's target rather than straight into this view, and the
    // view's context only scopes the request. The white placeholder shows until the load
    // completes, with no fade.
    Glide.with(context)
        .load(imageUrl)
        .placeholder(R.color.hs_beacon_white)
        .dontAnimate()
        .apply(RequestOptions().centerCrop())
        .into(target)
}

internal fun ImageView.stopAnimatedVector(shouldHide: Boolean) {
    // Only AnimatedVectorDrawableCompat instances are stopped; any other drawable is left running,
    // but the view is still hidden when shouldHide is true.
    val animatedVectorDrawable = drawable as? AnimatedVectorDrawableCompat
    animatedVectorDrawable?.let {
        // Detaches the drawable from the view and drops the loop callback before stopping it.
        it.callback = null
        it.clearAnimationCallbacks()
        it.stop()
    }
    if (shouldHide) {
        setGone()
    }
}
