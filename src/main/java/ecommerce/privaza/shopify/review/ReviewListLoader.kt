/*
 * Fetches one page of product reviews over HTTP and turns the JSON reply into a DataPassingModel
 * used for paging. loadReviews reads the review base URL and a saved access token from the app's
 * shared preferences and builds the client and request straight away. It then returns an
 * Observable that makes the blocking call only when subscribed. The parsed model passes through
 * postProcess before it is emitted, and each subscription makes a fresh network call.
 */
package ecommerce.privaza.shopify.review

import android.content.Context

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import privaza.android.baselib.model.integrations.DataPassingModel
import privaza.android.baselib.model.integrations.ReviewlistModel
import privaza.android.baselib.utils.AppConfig

/**
 * page is sent as-is in the query and also seeds the next page number stored on the result.
 */
class ReviewListLoader(
    private val productId: String,
    val page: Int,
    private val perPage: Int,
    private val context: Context,
    private val type: String,
) {

    fun loadReviews(): Observable<DataPassingModel> {


        val sharedPreferences = context.getSharedPreferences(
            context.packageName, Context.MODE_PRIVATE
        )
        // Both values come from the app-private preferences file named after the package, and each
        // falls back to an empty string when nothing has been saved. ReviewSubmitter writes the
        // token into this file under the same key after a successful submit.
        val baseUrl = sharedPreferences!!.getString(
            AppConfig.ReviewConfig.baseUrl, ""
        )
        val accessToken = sharedPreferences.getString("access_token", "")
        // The query is built by plain concatenation; for example page 1, perPage 10 and product id
        // P give ?page=1&per_page=10&product_id=P&access_token= followed by the token.
        val url =
            baseUrl + "?page=$page&per_page=$perPage&product_id=$productId" + "&access_token=" + accessToken.toString()


        // A new client with one-minute connect, write and read timeouts is built on every
        // loadReviews call.
        val client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()
        // The shop domain and the integration type travel as custom headers rather than in the
        // query.
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader(
                "x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain
            )
            .addHeader(
                "x-plobal-integration", type
            )
            .build()


        // Each subscriber runs its own synchronous execute, on whatever thread it subscribes on,
        // through the Firebase Performance wrapper, which records the call.
        return Observable.create(ObservableOnSubscribe<DataPassingModel> { subscriber ->
            try {
                val call = client.newCall(request)
                val response = FirebasePerfOkHttpClient.execute(call)
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    val jsonString = response.body()!!.string()
                    val mDataPassingModel = DataPassingModel()
                    val reviewlist:ArrayList<ReviewlistModel> = ArrayList()
                    val jsonObject = JSONObject(jsonString)
                    // The reply must hold a response object with a reviews array and a bottomline
                    // object. A missing key or wrong type throws JSONException, and the catch
                    // below turns it into onError.
                    var response = jsonObject.getJSONObject("response")
                    var reviews = response.getJSONArray("reviews")
                    var response_bottomline = response.getJSONObject("bottomline")
                    mDataPassingModel.setTotalreview(response_bottomline.getInt("total_review"))
                    // getInt coerces a fractional value, so an average of 4.6 is stored as 4.
                    mDataPassingModel.setAvgreview(response_bottomline.getInt("average_score"))

                    for (i in 0 until reviews.length()) {
                        val itemObj = reviews.getJSONObject(i)
                        // The reviewer name comes from the nested user object. Every field read
                        // here must be present on each review, or the whole page fails.
                        reviewlist.add(
                            ReviewlistModel(
                                itemObj.getString("id"),
                                itemObj.getInt("score"),
                                itemObj.getInt("votes_up"),
                                itemObj.getInt("votes_down"),
                                itemObj.getString("content"),
                                itemObj.getString("title"),
                                itemObj.getString("created_at"),
                                itemObj.getString("product_id"),
                                itemObj.getJSONObject("user").getString("display_name").toString()
                            )
                        )
                    }
                    // A non-empty page advances the counter (page 2 gives 3) and carries the
                    // reviews. An empty page carries no list and sets the end flag instead.
                    if (reviewlist.size > 0) {

                        mDataPassingModel.setPagebumber(page + 1)
                        mDataPassingModel.setReviewlistModels(reviewlist)

                    } else {
                        mDataPassingModel.setIs_end(true)
                    }
                    val result = postProcess(mDataPassingModel)
                    if (result != null) {
                        subscriber.onNext(result)
                    } else {
                        isSuccess = false
                    }
                }
                // Reached for a non-2xx status. The response is closed and the error carries an
                // empty message rather than the status.
                if (!isSuccess) {
                    response.close()
                    subscriber.onError(Throwable(""))
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
    }

    /**
     * Returns its argument unchanged; loadReviews emits whatever this returns.
     */
    fun postProcess(response: DataPassingModel): DataPassingModel {
        return response
    }
}
