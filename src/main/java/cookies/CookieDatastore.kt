/*
 * Stores a single cookie value and its domain for outgoing requests.
 */
package cookies

interface CookieDatastore {
  fun getCookieValue(): String
  fun setCookieValue(value: String)
  fun setCookieDomain(domain: String)
  fun hasCookie(): Boolean
}
