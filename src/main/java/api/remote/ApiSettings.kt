package api.remote

/**
 * Where the Beacon API and its CDN documents are served, each ending in "/", and whether the SDK
 * answers from MockBeaconApiClient's fixtures instead. Set by the host app, or read from the
 * beacon.api.url, beacon.cdn.url and beacon.api.mock system properties; the CDN defaults to the
 * API's address.
 */
object ApiSettings {
    var apiUrl: String = System.getProperty("beacon.api.url", "")
    var cdnUrl: String = System.getProperty("beacon.cdn.url", apiUrl)
    var useMock: Boolean = System.getProperty("beacon.api.mock").toBoolean()
}
