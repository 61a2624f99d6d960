package image.request

/**
 * A request to load [data] (a URL, a Uri or a file) into an image.
 */
class ImageRequest(val data: Any)
