package image.request

import image.target.Target

/**
 * What to load ([data], e.g. a URL) and where to show it.
 */
class ImageRequest(val data: Any, val target: Target<*>?)
