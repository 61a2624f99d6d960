package analytics

/**
 * An enum type which can be either Cellular, Unknown or Wifi
 * depending on the type of network that the device is connected to.
 */
enum class NetworkType {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal() results.
     */
    Cellular,Unknown,Wifi
}
