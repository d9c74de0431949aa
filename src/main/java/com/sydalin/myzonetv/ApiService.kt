/*
 * Builds a Retrofit client for the streaming API and runs its calls asynchronously, handing
 * results back as org.json values. getRetrofitInstance creates the ApiClient whose methods return
 * Call objects. Those calls go to callResponse for arrays or callResponseObject for objects, which
 * enqueue them. Every callback is posted to the main looper, so the success and error lambdas and
 * the toasts run on the UI thread. The base URL and key come from the companion object.
 */
package com.sydalin.myzonetv

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

class ApiService(val context: Context) {

    private val TAG = "ApiService"
    private lateinit var objRetrofit: Retrofit

    /**
     * Each call builds a new Retrofit and overwrites objRetrofit. Retrofit tries converters in the
     * order they were added. The scalars converter only handles String and primitive types, so
     * JsonObject and JsonArray bodies fall through to Gson.
     */
    fun getRetrofitInstance(): ApiClient {
        objRetrofit = Retrofit.Builder()
            .baseUrl(base_url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
        return objRetrofit.create(ApiClient::class.java)
    }

    companion object {
        var base_url: String = System.getProperty("myzonetv.base_url", "https://streaming-service.example/api/")
            private set
        var api_key: String = "YOUR_API_SECRET_KEY"
            private set
        var VIDEOID = "videoid"
            private set
        var VIDEOTYPE = "videoType"
            private set
    }


    interface ApiClient {


        @GET("get_admob_ads_details")
        fun getAdsDetail(@Query("api_secret_key") api_key: String): Call<JsonObject>


        @GET("get_latest_movies")
        fun getMoviesList(@Query("api_secret_key") api_key: String): Call<JsonArray>

        @GET("get_tvseries")
        fun getTvList(@Query("api_secret_key") api_key: String): Call<JsonArray>

        /**
         * Every entry in the map is sent as a query parameter, so the caller must include the
         * api_secret_key entry itself.
         */
        @GET("get_single_details")
        fun getMoviesDetails(@QueryMap params: HashMap<String, String>): Call<JsonObject>


    }

    /**
     * On a network failure or a non-2xx response, error always receives an empty string. The
     * detail reaches the user only through a toast.
     */
    fun callResponse(call: Call<JsonArray>, success: (main_array: JSONArray) -> Unit, error: (error: String) -> Unit) {

        call.enqueue(object : Callback<JsonArray> {
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                error("")
                Toast.makeText(context, "No internet connection",Toast.LENGTH_SHORT).show()

            }
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
                if (response.isSuccessful) {
                    // The Gson body is turned back into text and parsed into org.json. A null body
                    // becomes the text "null", and JSONArray throws JSONException on it.
                    val main_array = JSONArray("${response.body()}")
                    success(main_array)
                } else {
                    error("")
                    Toast.makeText(context, "${response.errorBody()?.string()}",Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    /**
     * This method has no error callback. On failure only a toast appears and success is never
     * invoked, so callers waiting on it get no signal.
     */
    fun callResponseObject(call: Call<JsonObject>, success: (main_object: JSONObject) -> Unit) {

        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Toast.makeText(context, "No internet connection",Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val main_object = JSONObject("${response.body()}")
                    success(main_object)
                } else {
                    Toast.makeText(context, "${response.errorBody()?.string()}",Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

}
