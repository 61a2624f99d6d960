package api.remote

/**
 * Where the Beacon API and its CDN documents are served, each ending in "/". Set by the host app,
 * or read from the beacon.api.url and beacon.cdn.url system properties; the CDN defaults to the
 * API's address.
 */
object ApiUrls {
    var apiUrl: String = System.getProperty("beacon.api.url", "")
    var cdnUrl: String = System.getProperty("beacon.cdn.url", apiUrl)
}
