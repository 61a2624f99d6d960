/*
 * Helpers for text views and Material text inputs. setHtmlText renders the view's current text as
 * HTML, and setLinkClickListener then turns the URL spans in that text into callbacks.
 * setInputStyle switches a TextInputLayout between an error style and the normal style.
 * applyNormalStyle gives the normal look, and resetInputStyle returns to it once the input has
 * text. Both styles build their stroke colours with createFocusColorStateList.
 */
package view.extensions

import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.presentation.common.widget.GlideImageGetter
import com.melvinia.beacon.internal.presentation.extensions.HtmlListTagHandler
import com.melvinia.beacon.ui.R
import app.common.BeaconColors
import textformat.TextSizer

/**
 * States are matched in order, so the focused entry must come first; the empty state set matches
 * any view and acts as the fallback.
 */
private fun createFocusColorStateList(focusedColor: Int, defaultColor: Int): ColorStateList {
    return ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
        intArrayOf(focusedColor, defaultColor)
    )
}

/**
 * Reads the current text as raw HTML source, so it should run once after raw markup is set; a
 * second call would parse the already-rendered plain text. Empty or null text is left untouched.
 */
internal fun TextView.setHtmlText() {
    if (!text.isNullOrEmpty()) {
        val imageGetter = GlideImageGetter(this)
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and higher, list tags are rewritten before parsing so that
            // HtmlListTagHandler can draw them; older versions parse the markup unchanged.
            HtmlListTagHandler.replaceHtmlListTagsWithCustomListTags(text.toString())
        } else {
            text.toString()
        }
        TextSizer.setTextSize(this, 15)
        // Images in the markup are fetched through GlideImageGetter bound to this view.
        text =
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, HtmlListTagHandler())
    }
}

/**
 * Each URLSpan is replaced by a ClickableSpan over the same range that passes the span's URL to
 * the listener; a null listener leaves the links inert.
 */
internal fun TextView.setLinkClickListener(listener: ((String) -> Unit)?) {
    val spanTxt = SpannableStringBuilder.valueOf(text)
    spanTxt.getSpans(0, spanTxt.length, URLSpan::class.java).forEach { urlSpan ->
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.invoke(urlSpan.url)
            }
        }, spanTxt.getSpanStart(urlSpan), spanTxt.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Removing the original span stops the link from being opened by its default handling as
        // well as by the listener.
        spanTxt.removeSpan(urlSpan)
    }
    text = spanTxt
    // LinkMovementMethod is needed for the clickable spans to receive touches.
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Clears the error style only once the input has text; with empty text the current style stays.
 */
internal fun TextInputLayout.resetInputStyle(textValue: Editable, colors: BeaconColors) {
    if (textValue.isNotEmpty()) {
        setInputStyle(false, colors)
    }
}

internal fun TextInputLayout.applyNormalStyle(
    colors: BeaconColors,
    customNormalDrawableRes: Int? = null
) {
    // Without a custom drawable the end icon is removed; otherwise the custom icon is shown,
    // tinted with the hint colour below.
    if (customNormalDrawableRes == null) {
        endIconMode = TextInputLayout.END_ICON_NONE
    } else {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        endIconDrawable = context.getDrawable(customNormalDrawableRes)
    }
    setBoxBackgroundColor(
        ContextCompat.getColor(context, R.color.hs_beacon_transparent)
    )
    val notFocusedColor = ContextCompat.getColor(context, R.color.hs_beacon_input_field_activation_not_focused)
    // The stroke uses the theme's focused colour while focused and the fixed not-focused colour
    // otherwise.
    val boxStrokeColorState = createFocusColorStateList(colors.focusedColor, notFocusedColor)
    setBoxStrokeColorStateList(boxStrokeColorState)
    val hintTextColor = ContextCompat.getColor(context, R.color.hs_beacon_default_hint_text)
    val hintTextState = ColorStateList.valueOf(hintTextColor)
    setHintTextColor(hintTextState)
    setEndIconTintList(hintTextState)
}

internal fun TextInputLayout.setInputStyle(
    hasError: Boolean,
    colors: BeaconColors,
    customNormalDrawableRes: Int? = null
) {
    // The error style uses the error icon and background. The same focus-aware error colour list
    // drives both the stroke and the hint, and the icon is always tinted with the active error
    // colour.
    if (hasError) {
        endIconMode = TextInputLayout.END_ICON_CUSTOM
        endIconDrawable = context.getDrawable(R.drawable.hs_beacon_ic_text_input_error)
        setBoxBackgroundColor(
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_bg)
        )
        val activeStrokeColor =
            ContextCompat.getColor(context, R.color.hs_beacon_input_field_error_activation)
        boxStrokeColor = activeStrokeColor

        val notFocusedColor =
            ContextCompat.getColor(
                context,
                R.color.hs_beacon_input_field_error_activation_not_focused
            )
        val boxStrokeColorState = createFocusColorStateList(activeStrokeColor, notFocusedColor)
        setBoxStrokeColorStateList(boxStrokeColorState)
        setHintTextColor(boxStrokeColorState)
        setEndIconTintList(ColorStateList.valueOf(activeStrokeColor))
    } else {
        // The custom drawable only matters for the normal style; in the error case it is ignored.
        applyNormalStyle(colors, customNormalDrawableRes)
    }
}
