/*
 * OkHttp interceptor that adds the stored cookie as a Cookie header when the datastore reports
 * one, and otherwise forwards the request unchanged.
 */
package cookies

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class CookieInterceptor(
  private val cookieDatastore: CookieDatastore,
) :
  Interceptor {

  companion object {
    internal const val COOKIE_HEADER = "Cookie"
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    val request: Request = chain.request()

    // Attach the stored cookie to the request when one is available
    return chain.proceed(
      if (cookieDatastore.hasCookie()) {
        // header() replaces any Cookie header already on the request rather than adding a second
        // one.
        request.newBuilder().header(COOKIE_HEADER, cookieDatastore.getCookieValue()).build()
      } else {
        request
      }
    )
  }
}
