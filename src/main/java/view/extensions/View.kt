/*
 * View helpers for visibility, fade and slide animations, margins, the keyboard and colour checks.
 * The animation helpers finish by calling setGone, setInvisible or makeVisible, so a view always
 * ends in a definite visibility. The Int converters turn dp into px and back using the system
 * display density. isLightColor weighs a colour's channels to pick light versus dark.
 */
package view.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.android.material.snackbar.Snackbar
import app.common.Throttler

/**
 * Uses the system density and truncates; for example, 10 px at density 2.75 gives 3.63, which
 * becomes 3 dp.
 */
internal fun Int.convertPxToDp() = (this / Resources.getSystem().displayMetrics.density).toInt()

internal fun View.fadeOut(
    duration: Long? = null,
    delay: Long = 0L,
    toInvisible: Boolean = false,
    onEnd: (() -> Unit)? = null
): ViewPropertyAnimator? {
    val animationDuration = duration ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    // A view that is already gone returns null, and onEnd is not invoked.
    if (visibility == View.GONE) {
        return null
    }
    // Resetting alpha to 1 makes every fade start from fully opaque.
    alpha = 1f

    // onEnd runs before the view is hidden.
    val end = {
        onEnd?.invoke()
        if (toInvisible) {
            setInvisible()
        } else {
            setGone()
        }
    }

    return animate()
        .setStartDelay(delay)
        .alpha(0f)
        .setDuration(animationDuration)
        .setListener(object : AnimatorListenerAdapter() {
            // A cancel also ends the animation, so end() runs once from onAnimationEnd.
            override fun onAnimationEnd(animation: Animator) {
                end()
            }
        })
}

internal fun View.setGone() {
    isVisible = false
}

internal fun View.setThrottledClickListener(
    interval: Long = 1000,
    action: (View) -> Unit
) {
    // Each call creates its own Throttler, so setting a new listener starts with fresh timing.
    val throttler = Throttler(interval)
    // The action always receives the view the listener was set on
    val listener = View.OnClickListener { throttler.runIfIntervalElapsed { action(this@setThrottledClickListener) } }

    setOnClickListener(listener)
}

internal fun View.setVisibleOrGone(visible: Boolean) {
    if (visible) {
        makeVisible()
    } else {
        setGone()
    }
}

internal fun View.showWithSlide(
    show: Boolean = true,
    duration: Long? = null,
    delay: Long = 0L,
    yOffset: Float = 0f
) {
    if (show) {
        val animationDuration = duration ?: context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        alpha = 0f
        isVisible = true

        if (yOffset != 0f) {
            // The view is first shifted down by yOffset and then animated back by the same amount;
            // for example, with yOffset 50 it appears 50 px lower and rises to its place.
            y += yOffset
        }

        animate()
            .alpha(1f)
            .setStartDelay(delay)
            .translationYBy(-yOffset)
            .setDuration(animationDuration)
            .setListener(null)
            .setListener(object : AnimatorListenerAdapter() {
                // Whether the animation ends or is cancelled, the view is left visible and fully
                // opaque.
                override fun onAnimationEnd(animation: Animator) {
                    isVisible = true
                    alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator?) {
                    isVisible = true
                    alpha = 1f
                }
            })
    } else {
        setGone()
    }
}

/**
 * The receiver fades in while hiding fades out, with the same duration and delay.
 */
internal fun View.crossFade(hiding: View, toInvisible: Boolean, delay: Long) {
    val animationDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    alpha = 0f
    isVisible = true

    animate()
        .alpha(1f)
        .setStartDelay(delay)
        .setDuration(animationDuration)
        .setListener(null)

    val end = {
        if (toInvisible) {
            hiding.setInvisible()
        } else {
            hiding.setGone()
        }
    }

    hiding.animate()
        .alpha(0f)
        .setStartDelay(delay)
        .setDuration(animationDuration)
        .setListener(object : AnimatorListenerAdapter() {
            // A cancel also ends the animation, so end() runs once from onAnimationEnd.
            override fun onAnimationEnd(animation: Animator) {
                end()
            }
        })
}

/**
 * Null arguments leave their margin unchanged; layout params that are not MarginLayoutParams are
 * ignored.
 */
internal fun View.setMarginsDp(
    leftDp: Int? = null,
    topDp: Int? = null,
    rightDp: Int? = null,
    bottomDp: Int? = null
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        leftDp?.let { left -> it.leftMargin = left.convertDpToPx() }
        topDp?.let { top -> it.topMargin = top.convertDpToPx() }
        rightDp?.let { right -> it.rightMargin = right.convertDpToPx() }
        bottomDp?.let { bottom -> it.bottomMargin = bottom.convertDpToPx() }
    }
}

internal fun View.showSnackbar(text: String, duration: Int = Snackbar.LENGTH_LONG) =
    Snackbar.make(this, text, duration).show()

internal fun View.setInvisible() {
    isInvisible = true
}

internal fun View.makeVisible() {
    isVisible = true
    // Alpha is reset because the fade helpers can leave the view at alpha 0.
    setOpaque()
}

internal fun View.setOpaque() {
    alpha = 1f
}

/**
 * Truncates toward zero; for example, 3 dp at density 2.75 gives 8.25, which becomes 8 px.
 */
internal fun Int.convertDpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

internal fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Worked values: white gives 201450 / 1000, rounded to 201, which is at least 138, so it counts as
 * light; black sums to 0, so it counts as dark.
 */
internal fun @receiver:ColorInt Int.isLightColor(): Boolean {
    val r = Color.red(this) * 219
    val g = Color.green(this) * 522
    val b = Color.blue(this) * 49
    val light = Math.rint((r + g + b).toDouble() / 1000).toInt()
    val threshold = 138
    return light >= threshold
}

internal fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
