/*
 * Gives any reflective Type its raw Class by delegating to TypeUtils.getRawType.
 */
package app.net

import java.lang.reflect.Type

fun Type.getRawClass(): Class<*> = TypeUtils.getRawType(this)
