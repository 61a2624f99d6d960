package search

/** A docs search that failed. */
class SearchError(cause: Throwable) : Exception(cause)
