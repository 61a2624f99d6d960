package api.remote

/**
 * Where the Beacon API and its CDN documents are served, each ending in "/", and whether the SDK
 * answers from MockBeaconApiClient's fixtures instead; where the chat's realtime service listens.
 * Set by the host app, or read from the beacon.api.url, beacon.cdn.url, beacon.api.mock and
 * beacon.realtime.key/host/port/tls system properties; the CDN defaults to the API's address.
 */
object ApiSettings {
    var apiUrl: String = System.getProperty("beacon.api.url", "")
    var cdnUrl: String = System.getProperty("beacon.cdn.url", apiUrl)
    var useMock: Boolean = System.getProperty("beacon.api.mock").toBoolean()
    var realtimeKey: String = System.getProperty("beacon.realtime.key", "")
    var realtimeHost: String = System.getProperty("beacon.realtime.host", "127.0.0.1")
    var realtimePort: Int = System.getProperty("beacon.realtime.port", "443").toInt()
    var realtimeTls: Boolean = System.getProperty("beacon.realtime.tls", "true").toBoolean()
}
