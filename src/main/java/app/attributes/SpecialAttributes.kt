/*
 * Keeps a caller-supplied SpecialAttributesValidator as private state; its companion object
 * declares nothing.
 */
package app.attributes

import validation.SpecialAttributesValidator

internal class SpecialAttributes(
    private val validator: SpecialAttributesValidator
) {

    companion object {

    }
}
