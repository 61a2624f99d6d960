/*
 * Marks a type that exposes a Koin container for resolving dependencies.
 */
package di.koin

interface KoinAware {
    val koin: org.koin.core.Koin
}
