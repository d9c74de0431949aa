/*
 * Fetches the ad details, the movie and TV show lists and one title's details through ApiService's
 * Retrofit calls, each passing the same ApiService.api_key. The answer is turned back into text
 * with toString() and parsed by one shared Gson into the app's models.
 */
package com.sydalin.myzonetv

import android.content.Context
import com.google.gson.Gson

/**
 * The screens' data layer: each call goes through ApiService, which shows the error toasts, and
 * hands the Gson-parsed answer to its callback only on success.
 */
class MainPresenter(val context: Context) {

    private val apiService = ApiService(context)
    private val gson = Gson()

    fun callAdsDetail(success: (AdsDetail) -> Unit) {
        // The details come back as one JSON object, parsed into AdsDetail.
        apiService.callResponseObject(apiService.getRetrofitInstance().getAdsDetail(ApiService.api_key)) {
            success(gson.fromJson(it.toString(), AdsDetail::class.java))
        }
    }

    fun callMovies(success: (List<MovieListModel>?) -> Unit) {
        // The answer is a JSON array, parsed to an array and then a list. The empty failure lambda
        // means a failed call reaches no callback here.
        apiService.callResponse(apiService.getRetrofitInstance().getMoviesList(ApiService.api_key), {
            // With the safe call, a null parse result reaches the callback as null instead of a
            // list.
            success(gson.fromJson(it.toString(), Array<MovieListModel>::class.java)?.toList())
        }, {})
    }

    fun callTvShowList(success: (List<MovieListModel>) -> Unit) {
        // Same array shape and model as callMovies, from the TV list endpoint.
        apiService.callResponse(apiService.getRetrofitInstance().getTvList(ApiService.api_key), {
            success(gson.fromJson(it.toString(), Array<MovieListModel>::class.java).toList())
        }, {})
    }

    fun callMoviesDetails(type: String, id: String, success: (MovieDetails) -> Unit) {
        // Id and type go under ApiService's own key names, while the key is sent under the literal
        // name "api_secret_key".
        val params = hashMapOf(ApiService.VIDEOID to id, ApiService.VIDEOTYPE to type, "api_secret_key" to ApiService.api_key)
        apiService.callResponseObject(apiService.getRetrofitInstance().getMoviesDetails(params)) {
            success(gson.fromJson(it.toString(), MovieDetails::class.java))
        }
    }
}
