package image.request

/**
 * A handle on an image request that can be cancelled.
 */
interface Disposable {
    fun dispose()
}
