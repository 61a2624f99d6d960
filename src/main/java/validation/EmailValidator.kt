package validation

/**
 * Checks e-mail addresses: a local part, "@", then a domain of dot-separated labels ending in an
 * alphabetic top-level domain. [allowLocal] also accepts a single-label (local network) domain;
 * [allowTld] accepts a top-level domain alone, e.g. "user@example".
 */
class EmailValidator private constructor(
    private val allowLocal: Boolean,
    private val allowTld: Boolean
) {
    fun isValid(value: String?): Boolean {
        if (value == null || value.endsWith(".")) return false
        val at = value.lastIndexOf('@')
        if (at <= 0 || at == value.length - 1) return false
        if (!LOCAL_PART.matches(value.substring(0, at))) return false

        val labels = value.substring(at + 1).split('.')
        if (labels.any { !LABEL.matches(it) }) return false
        if (labels.size > 1) return TLD.matches(labels.last())
        return allowLocal || (allowTld && TLD.matches(labels[0]))
    }

    companion object {
        private val LOCAL_PART = Regex("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*")
        private val LABEL = Regex("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")
        private val TLD = Regex("[A-Za-z]{2,63}")

        fun getInstance(allowLocal: Boolean, allowTld: Boolean) = EmailValidator(allowLocal, allowTld)
    }
}
