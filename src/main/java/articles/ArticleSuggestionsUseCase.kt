package articles

import com.melvinia.beacon.internal.core.model.ArticleApi
import domain.ConversationRepository

/** The articles the beacon suggests on the answers tab. */
internal class ArticleSuggestionsUseCase(private val repository: ConversationRepository) {

    suspend operator fun invoke(): List<ArticleApi> = repository.getArticles()
}
