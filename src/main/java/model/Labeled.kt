package model

/**
 * A value shown to JavaScript by its label.
 */
interface Labeled {
    fun label(): String
}
