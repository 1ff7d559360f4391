package privaza.android.baselib.model.integrations

/**
 * A review the customer wrote, with the product it is about.
 */
data class ReviewWriteModel(
    val sku: String,
    val product_title: String,
    val product_description: String,
    val product_url: String,
    val product_image_url: String,
    val email: String,
    val display_name: String,
    val review_content: String,
    val review_title: String,
    val review_score: Int,
)
