/*
 * Keeps article states by id, each with a reference count, so several users can share one state. A
 * state is dropped only when its last holder releases it.
 */
package my

internal class ArticleStateStore {

    private val states = linkedMapOf<String, ArticleDetailState>()
    private val referenceCounts = linkedMapOf<String, Int>()

    fun getState(articleId: String): ArticleDetailState? = states[articleId]

    fun putState(articleState: ArticleDetailState) {
        val articleId = articleState.articleId
        // Only a new id starts at count 1, and replacing a stored state keeps its count.
        if (states.put(articleId, articleState) == null) {
            referenceCounts[articleId] = 1
        }
    }

    fun getDetailsState(articleId: String): ArticleDetailState.Success? {
        return getState(articleId) as? ArticleDetailState.Success
    }

    fun isSingleReference(articleId: String): Boolean {
        return referenceCounts[articleId] == 1
    }

    /**
     * An id that was never put is not counted. The method returns this so calls can be chained.
     */
    fun retain(articleId: String): ArticleStateStore {
        referenceCounts[articleId]?.let { count ->
            referenceCounts[articleId] = count + 1
        }

        return this
    }

    /**
     * Unknown ids are ignored. For example, put, retain and release leave the count at 1, and one
     * more release removes the state.
     */
    fun release(articleId: String) {
        referenceCounts[articleId]?.let { count ->
            if (count == 1) {
                states.remove(articleId)
                referenceCounts.remove(articleId)
            } else {
                referenceCounts[articleId] = count - 1
            }
        }
    }
}
