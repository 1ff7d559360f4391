package privaza.android.baselib.model.integrations

/**
 * One product review as the review list shows it.
 */
data class ReviewlistModel(
    val id: String,
    val score: Int?,
    val votes_up: Int,
    val votes_down: Int,
    val content: String,
    val title: String,
    val created_at: String,
    val product_id: String,
    val display_name: String,
)
