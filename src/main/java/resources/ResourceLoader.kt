package resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

internal object ResourceLoader {
    /**
     * A mutated copy, so tinting it leaves other users of the resource alone.
     */
    fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable? =
        AppCompatResources.getDrawable(context, resId)?.mutate()
}
