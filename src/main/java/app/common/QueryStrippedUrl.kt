package app.common

import com.bumptech.glide.load.model.GlideUrl

/**
 * A glide [com.bumptech.glide.Glide] Url that discards the query parameters.
 * This allows for images to be cached and reused when only the query differs.
 */
class QueryStrippedUrl(url: String) : GlideUrl(url) {
    /**
     * The cache key is the URL up to the first "?", so a.png?sig=1 and a.png?sig=2 share one cache
     * entry.
     */
    override fun getCacheKey(): String {
        var presignedUrl = toStringUrl()

        presignedUrl = if (presignedUrl.contains("?")) {
            presignedUrl.substring(0, presignedUrl.indexOf("?"))
        } else {
            presignedUrl
        }
        return presignedUrl
    }
}
