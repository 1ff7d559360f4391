/*
 * Shows a product's reviews in a RecyclerView, followed by a footer view supplied by the caller.
 * With n reviews, positions 0 to n−1 map to reviews and position n maps to the footer; with no
 * reviews, position 0 is the footer. getItemViewType picks the type through isFooterPosition.
 * onCreateViewHolder then inflates product_review_item for a review or wraps the footer view.
 * Binding a review fills in the name initial, date, stars, title, body and vote counts, and tints
 * the filled stars by score.
 */
package veldaza.android.app.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import java.text.SimpleDateFormat

import veldaza.android.app.R

import privaza.android.baselib.model.integrations.ReviewlistModel

/**
 * footerCount is added to the number of reviews; with 3 reviews and footerCount 1 there are 4
 * positions, and the last one is the footer.
 */
class ReviewAdapter(
    private val footerview: View,
    private val mContext: Context, private val reviewlistModel: List<ReviewlistModel>,
    private val footerCount: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These type ids are returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val viewTypeItem = 1

    private val viewTypeFooter = 2

    /**
     * Footer holders get no binding. Review holders get the shared vote listeners and the review
     * at the same adapter position.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val viewType = viewHolder.itemViewType
        when {
            viewType != viewTypeFooter -> when {
                viewType == viewTypeItem -> {
                    val reviewHolder = viewHolder as ReviewViewHolder
                    reviewHolder.upImage.setOnClickListener(UpVoteClickListener)
                    reviewHolder.downImage.setOnClickListener(DownVoteClickListener)
                    reviewHolder.bindReview(reviewlistModel[pos], pos, mContext)
                }
            }
        }

    }


    /**
     * For example, with 3 reviews only position 3 is the footer, and with none, position 0 is.
     */
    fun isFooterPosition(position: Int): Boolean {
        if (reviewlistModel != null && reviewlistModel.size > 0) {
            if (position == reviewlistModel.size) {
                return true
            }
        } else {
            return position == 0
        }

        return false
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) {
            viewTypeFooter
        } else {
            viewTypeItem
        }
    }

    override fun getItemCount(): Int {
        return if (reviewlistModel != null && reviewlistModel.size > 0) {
            reviewlistModel.size + footerCount
        } else {
            footerCount
        }
    }

    /**
     * The same footer View instance is handed to every FooterViewHolder created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return when (viewType) {
            viewTypeFooter -> FooterViewHolder(footerview)
            viewTypeItem -> ReviewViewHolder(
                LayoutInflater
                    .from(parent.context).inflate(
                        R.layout.product_review_item,
                        parent,
                        false
                    )
            )
            else -> null
        }
    }


    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ReviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val upImage: ImageView = view.findViewById<ImageView>(R.id.product_review_iv_up)
        val downImage: ImageView = view.findViewById<ImageView>(R.id.product_review_iv_down)

        fun bindReview(reviewinfo: ReviewlistModel, pos: Int, context: Context) {
            // The first character of display_name, upper-cased, is shown as the initial. An empty
            // name makes the index throw.
            val letter = reviewinfo.display_name[0].toString().capitalize()
            itemView.findViewById<TextView>(R.id.product_review_iv_username).text = letter.capitalize()
            itemView.findViewById<TextView>(R.id.product_review_tv_username).text = reviewinfo.display_name
            val createdAt = reviewinfo.created_at
            // created_at must begin with a yyyy-MM-dd'T'HH:mm:ss timestamp and is shown as
            // day/month/two-digit year, with both formats using the device's default time zone.
            // Text that does not parse throws ParseException out of bindReview.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val outputFormat = SimpleDateFormat("dd/MM/yy")
            val formattedDate = outputFormat.format(inputFormat.parse(createdAt))
            itemView.findViewById<TextView>(R.id.tv_review_date).text = formattedDate
            // The numeric score sets the bar's rating directly, and the !! requires score to be
            // non-null at this point.
            val score: Float = reviewinfo.score!!.toFloat()
            itemView.findViewById<RatingBar>(R.id.product_review_ratingbar).rating = score
            itemView.findViewById<TextView>(R.id.product_review_tv_review_title).text =
                Html.fromHtml(reviewinfo.title)
            itemView.findViewById<TextView>(R.id.product_review_tv_review_content).text =
                Html.fromHtml(reviewinfo.content)

            itemView.findViewById<TextView>(R.id.product_review_tv_down_count).text =
                reviewinfo.votes_down.toString()
            itemView.findViewById<TextView>(R.id.prodcut_review_tv_up_count).text =
                reviewinfo.votes_up.toString()
            // The bar's progress drawable is a LayerDrawable. In each tinted case, layer 2 (the
            // filled progress) gets the score colour, while layers 1 and 0 (secondary progress and
            // background) are set to light gray.
            var ratingLayers: LayerDrawable
            var starsLayer: Drawable
            val reviewScore = reviewinfo.score
            if (reviewScore != null) {
                // Scores below 2 are red, 2 to 3 yellow and 4 to 5 green; for example, 1 is red
                // and 3 is yellow. A score above 5 matches no branch and is left untinted here.
                when {
                    reviewScore < 2 -> {
                        ratingLayers =
                            itemView.findViewById<RatingBar>(R.id.product_review_ratingbar).progressDrawable as LayerDrawable

                        starsLayer = ratingLayers.getDrawable(2)
                        tintDrawable(starsLayer, ContextCompat.getColor(context, R.color.red_circle))

                        starsLayer = ratingLayers.getDrawable(1)
                        tintDrawable(
                            starsLayer,
                            ContextCompat.getColor(context, R.color.text_light_gray_color)
                        )

                        starsLayer = ratingLayers.getDrawable(0)
                        tintDrawable(
                            starsLayer,
                            ContextCompat.getColor(context, R.color.text_light_gray_color)
                        )
                    }
                    reviewScore in 2..3 -> {
                        ratingLayers =
                            itemView.findViewById<RatingBar>(R.id.product_review_ratingbar).progressDrawable as LayerDrawable

                        starsLayer = ratingLayers.getDrawable(2)
                        tintDrawable(starsLayer, ContextCompat.getColor(context, R.color.yellow))

                        starsLayer = ratingLayers.getDrawable(1)
                        tintDrawable(
                            starsLayer,
                            ContextCompat.getColor(context, R.color.text_light_gray_color)
                        )

                        starsLayer = ratingLayers.getDrawable(0)
                        tintDrawable(
                            starsLayer,
                            ContextCompat.getColor(context, R.color.text_light_gray_color)
                        )
                    }
                    reviewScore in 4..5 -> {
                        ratingLayers =
                            itemView.findViewById<RatingBar>(R.id.product_review_ratingbar).progressDrawable as LayerDrawable

                        starsLayer = ratingLayers.getDrawable(2)
                        tintDrawable(
                            starsLayer,
                            ContextCompat.getColor(context, R.color.green_dark_color)
                        )

                        starsLayer = ratingLayers.getDrawable(1)
                        tintDrawable(
                            starsLayer,
                            ContextCompat.getColor(context, R.color.text_light_gray_color)
                        )

                        starsLayer = ratingLayers.getDrawable(0)
                        tintDrawable(
                            starsLayer,
                            ContextCompat.getColor(context, R.color.text_light_gray_color)
                        )
                    }
                }
            }

        }


        /**
         * Uses DrawableCompat tinting on API 21 and above. Below that it applies an SRC_IN colour
         * filter, which replaces the drawable's colour but keeps its alpha shape.
         */
        fun tintDrawable(drawable: Drawable, color: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(drawable, color)
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }


    object UpVoteClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    object DownVoteClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }


}
