/*
 * Extends KoinAware with a Koin scope for scoped dependency lookups.
 */
package di.koin

interface KoinScopeAware : KoinAware {
    val scope: org.koin.core.scope.Scope

}
