package di.koin

/**
 * Adds scope on top of koin, so implementers provide both properties.
 */
interface KoinScopeAware : KoinAware {
    val scope: nx.a_2

}
