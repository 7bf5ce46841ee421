/*
 * Retrofit endpoint that fetches the store details page for one app as an unparsed HTML body,
 * delivered through a single-value RxJava Single.
 */
package net.obrevia.network;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface MarketApiInterface {
    /**
     * The id argument is sent as the query parameter that selects the app.
     */
    @GET("/store/apps/details")
    @Headers("Content-Type: text/html")
    Single<ResponseBody> getMarketVersion(@Query("id") String id);
}
