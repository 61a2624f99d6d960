package com.melvinia.beacon.internal.presentation.common.widget.stack

/**
 * Implemented by the view holders of a card stack: whether the card should animate in now.
 */
internal interface CardStackViewAnimatorHelper {
    fun shouldAnimate(): Boolean
}
