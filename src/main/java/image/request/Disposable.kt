package image.request

/**
 * A handle on a started image request.
 */
interface Disposable {
    /**
     * Cancels the request and frees what it holds.
     */
    fun dispose()
}
