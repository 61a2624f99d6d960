package domain

/** Where a repository reads from: the cache when fresh, always the server, or only the cache. */
enum class LoadMode {
    DEFAULT,
    REMOTE_ONLY,
    CACHE
}
