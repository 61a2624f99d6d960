/*
 * Builds a SpecialAttributesValidator constructed with the fixed argument 200.
 */
package app.attributes

import validation.SpecialAttributesValidator

object AttributeValidatorFactory {
    fun createValidator(): SpecialAttributesValidator {
        return SpecialAttributesValidator(200)
    }
}
