package validation

/**
 * Validates the special attributes the SDK accepts, up to [maxLength] characters each.
 */
class SpecialAttributesValidator(val maxLength: Int)
