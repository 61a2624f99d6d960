package cookies

import okhttp3.Cookie
import okhttp3.Response

/**
 * Keeps the cookie a docs response sets, so that CookieInterceptor sends it with later requests.
 */
class CookiePersister(private val cookieDatastore: CookieDatastore) {

    fun save(response: Response) {
        val cookie = Cookie.parseAll(response.request.url, response.headers).firstOrNull() ?: return
        cookieDatastore.setCookieValue("${cookie.name}=${cookie.value}")
        cookieDatastore.setCookieDomain(cookie.domain)
    }
}
