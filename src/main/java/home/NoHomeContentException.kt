package home

/** Messaging and docs are both off: the home screen has nothing to show. */
class NoHomeContentException : Exception()
