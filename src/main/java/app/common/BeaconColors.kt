package app.common

/**
 * primaryColor is the only writable member; textColor and statusBarColor are read-only through
 * this interface.
 */
internal interface BeaconColors {
    var primaryColor: Int
    val textColor: Int
    val statusBarColor: Int

    /**
     * The stroke of a focused input field.
     */
    val focusedColor: Int
        get() = primaryColor

    fun colorPrimaryForIcons(): Int = primaryColor

    fun headerColor(): Int = primaryColor

    fun iconColor(): Int = textColor
}
