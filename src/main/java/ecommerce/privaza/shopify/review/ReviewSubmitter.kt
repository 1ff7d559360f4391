/*
 * Posts a new product review as JSON and reports the outcome through an Observable<Boolean>.
 * submitReview gathers the shop domain and the ReviewWriteModel fields into a body and prepares
 * the client and request builder straight away. The blocking POST happens only on subscription. A
 * successful reply must carry an access_token, which is committed to the package-named shared
 * preferences, where ReviewListLoader reads it for later review loads.
 */
package ecommerce.privaza.shopify.review

import android.content.Context

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import privaza.android.baselib.model.integrations.ReviewWriteModel
import privaza.android.baselib.utils.AppConfig

class ReviewSubmitter(
    private val reviewWriteModel: ReviewWriteModel,
    private val context: Context,
    private val type: String,
) {


    fun submitReview(): Observable<Boolean> {
        // Body keys map one to one onto the model's fields plus the shop domain. A JSONException
        // from any put ends the block, so the later keys are left out and the body is still sent.
        var json: JSONObject = JSONObject()
        var sharedPreferences = context.getSharedPreferences(
            context.packageName, Context.MODE_PRIVATE
        )
        var baseUrl = sharedPreferences!!.getString(
            AppConfig.ReviewConfig.baseUrl, ""
        )
        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        try {
            json.put("domain", AppConfig.clientBasicInfo.myshopify_domain)
            json.put("sku", reviewWriteModel.sku)
            json.put("product_title", reviewWriteModel.product_title)
            json.put("product_description", reviewWriteModel.product_description)
            json.put("product_url", reviewWriteModel.product_url)
            json.put("product_image_url", reviewWriteModel.product_image_url)
            json.put("email", reviewWriteModel.email)
            json.put("display_name", reviewWriteModel.display_name)
            json.put("review_content", reviewWriteModel.review_content)
            json.put("review_title", reviewWriteModel.review_title)
            json.put("review_score", reviewWriteModel.review_score)
        } catch (e: java.lang.Exception) {
        }

        // Built into a Request on each subscription.
        val request = Request.Builder()
            .addHeader(
                "x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain
            )
            .addHeader(
                "x-plobal-integration", type
            )
            .url(baseUrl)
            .method("POST", RequestBody.create(JSON, json.toString()))
        // Each timeout is two minutes, twice the limit used when loading reviews.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES).build()

        // Each subscription builds a Request from the shared builder and makes its own POST on the
        // subscribing thread.
        return Observable.create(ObservableOnSubscribe<Boolean> { subscriber ->
            try {
                val call = client.newCall(request.build())
                val response = FirebasePerfOkHttpClient.execute(call)
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    val jsonString = response.body()!!.string()
                    val jsonObject = JSONObject(jsonString)
                    // getString throws when the key is absent, so an HTTP success without
                    // access_token still ends in onError through the catch.
                    var access_token = jsonObject.getString("access_token")
                    if (access_token != null) {
                        // commit writes synchronously, so the token is stored before subscribers
                        // receive the value.
                        sharedPreferences.edit()
                            .putString("access_token", access_token).commit()
                    }
                    val result = toResult(isSuccess)
                    if (result != null) {
                        subscriber.onNext(result)
                    } else {
                        isSuccess = false
                    }
                }
                // A non-2xx status closes the response and sends an error with an empty message
                // rather than false, so onNext only ever receives true.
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
     * Returns the flag unchanged; submitReview calls it only with true.
     */
    fun toResult(isSuccess: Boolean): Boolean? {
        var result: Boolean? = null
        return try {

            result = isSuccess
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }
}
