package cookies

import et.c0_2
import et.e0_2
import et.w_2

internal class CookieInterceptor(
  private val cookieDatastore: CookieDatastore,
) :
  w_2 {

  companion object {
    internal const val COOKIE_HEADER = "Cookie"
  }

  override fun intercept(chain: w_2.a_2): e0_2 {
    val builder: c0_2 = chain.request()

    // Attach the stored cookie to the request when one is available
    return chain.a(
      if (cookieDatastore.hasCookie()) {
        builder.i().g(COOKIE_HEADER, cookieDatastore.getCookieValue()).b()
      } else {
        // With no stored cookie, the request goes on unchanged.
        builder
      }
    )
  }
}
