package app.common

/**
 * primaryColor is the only writable member; textColor and statusBarColor are read-only through
 * this interface.
 */
internal interface BeaconColors {
    var primaryColor: Int
    val textColor: Int
    val statusBarColor: Int
}
